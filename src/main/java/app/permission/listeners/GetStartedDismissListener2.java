package app.permission.listeners;

import android.content.DialogInterface;

import com.zallaren.blockcamera.ui.GetStarted;

/**
 * Only dismisses the dialog. The GetStarted argument is ignored.
 */
public class GetStartedDismissListener2 implements DialogInterface.OnClickListener {

    public GetStartedDismissListener2(GetStarted getStarted) {
    }

    @Override
    public final synchronized void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
