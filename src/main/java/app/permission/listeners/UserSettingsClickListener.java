/*
 * Click handler for the user settings row of the checklist. When AppUtils.isUserSwitcherEnabled
 * returns false, it shows the "already granted" toast. When it returns true, it opens the system
 * user settings screen in a new task that is hidden from recents.
 */
package app.permission.listeners;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.zallaren.blockcamera.BlockCamApplication;
import com.zallaren.blockcamera.ui.PermissionCheckList;

import java.util.Objects;

import app.AppUtils;

public final class UserSettingsClickListener implements View.OnClickListener {
    public final PermissionCheckList permissionList;

    @Override
    public final void onClick(View view) {
        PermissionCheckList permissionCheckList = this.permissionList;
        Objects.requireNonNull(permissionCheckList);
        // The toast shows when the switcher is off; only an enabled switcher leads on to the
        // settings screen.
        if (!AppUtils.isUserSwitcherEnabled(BlockCamApplication.appContext)) {
            Toast.makeText(BlockCamApplication.appContext, "This permission is already granted", Toast.LENGTH_SHORT).show();
        } else {
            try {
                Intent intent = new Intent("android.settings.USER_SETTINGS");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                permissionCheckList.startActivity(intent);
            } catch (Exception e) {
                // If the user settings screen cannot be started, for example because no activity
                // handles it, the checklist's dialog of kind 2 is shown instead.
                permissionCheckList.createDialog(2).show();
            }
        }
    }

    public UserSettingsClickListener(final PermissionCheckList permissionCheckList) {
        super();
        this.permissionList = permissionCheckList;
    }
}
