/*
 * Dialog button handler that only dismisses its dialog; the GetStarted argument is accepted but
 * not stored.
 */
package app.permission.listeners;

import android.content.DialogInterface;

import com.zallaren.blockcamera.ui.GetStarted;

public class DeniedClickListener implements DialogInterface.OnClickListener {

    public DeniedClickListener(GetStarted getStarted) {
    }

    @Override
    public final synchronized void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
