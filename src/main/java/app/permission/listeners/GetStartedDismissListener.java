/*
 * Dismiss handler for the getting-started dialog that clears the activity's stored dialog
 * reference and then calls the activity's onResume again.
 */
package app.permission.listeners;

import android.content.DialogInterface;

import com.zallaren.blockcamera.ui.GetStarted;

public final class GetStartedDismissListener implements DialogInterface.OnDismissListener {
    public final GetStarted activity;

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        GetStarted getStarted = this.activity;
        // Cleared first, so the field is already null by the time onResume runs.
        getStarted.acceptDialog = null;
        getStarted.onResume();
    }

    public GetStartedDismissListener(GetStarted getStarted) {
        this.activity = getStarted;
    }
}
