/*
 * Click handler for the background location row of the permission checklist. When
 * AppUtils.hasBackgroundLocationPermission reports it as granted, it shows a short toast.
 * Otherwise it shows the checklist's dialog of kind 1 and makes links in that dialog's message
 * tappable.
 */
package app.permission.listeners;

import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zallaren.blockcamera.BlockCamApplication;
import com.zallaren.blockcamera.ui.PermissionCheckList;

import java.util.Objects;

import app.AppUtils;
import app.log.AppLogger;

public final class MessageLinkClickListener implements View.OnClickListener {
    public final PermissionCheckList permissionList;

    @Override
    public final void onClick(View view) {
        PermissionCheckList permissionList = this.permissionList;
        Objects.requireNonNull(permissionList);

        if (AppUtils.hasBackgroundLocationPermission(BlockCamApplication.appContext)) {
            Toast.makeText(BlockCamApplication.appContext, "This permission is already granted", Toast.LENGTH_SHORT).show();
        } else {
            // Showing the dialog first means the message view can be read through permissionDialog
            // just below.
            permissionList.createDialog(1).show();
            try {
                // A failure to find or cast the message view is logged, and the dialog stays open
                // without tappable links.
                TextView messageTextView = (TextView) permissionList.permissionDialog.findViewById(android.R.id.message);
                messageTextView.setMovementMethod(LinkMovementMethod.getInstance());
            } catch (Exception exception) {
                AppLogger.logException(exception);
            }
        }
    }

    public MessageLinkClickListener(final PermissionCheckList permissionCheckList) {
        super();
        this.permissionList = permissionCheckList;
    }
}
