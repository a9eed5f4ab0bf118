/*
 * Dialog button handler that records acceptance by storing true under the "iseula_accepted"
 * preference key; it ignores which button fired and does not dismiss the dialog itself.
 */
package app.permission.listeners;

import android.content.Context;
import android.content.DialogInterface;

import com.zallaren.blockcamera.ui.GetStarted;

import app.PrefsStore;

public class AcceptedClickListener implements DialogInterface.OnClickListener {
    public final Context context;

    @Override
    public final synchronized void onClick(DialogInterface dialog, int which) {
        PrefsStore.putBoolean("iseula_accepted", true);
    }

    public AcceptedClickListener(GetStarted getStarted, Context context) {
        this.context = context;
    }
}
