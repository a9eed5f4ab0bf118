/*
 * Click handler that forwards a tap to the permission list activity's back-press handling, giving
 * it the effect of the system back key.
 */
package app.permission.listeners;

import android.view.View;

import com.zallaren.blockcamera.ui.SettingsPermissionList;

public final class PermissionListBackListener implements View.OnClickListener {
    public final SettingsPermissionList activity;

    @Override
    public final void onClick(View view) {
        this.activity.onBackPressed();
    }

    public PermissionListBackListener(SettingsPermissionList settingsPermissionList) {
        this.activity = settingsPermissionList;
    }
}
