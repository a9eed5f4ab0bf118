/*
 * Click handler on the permission checklist that opens the system location settings when location
 * is off, and only shows a toast when it is already on.
 */
package app.permission.listeners;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.zallaren.blockcamera.BlockCamApplication;
import com.zallaren.blockcamera.ui.PermissionCheckList;

import app.AppUtils;

import java.util.Objects;

public final class LocationSettingsClickListener implements View.OnClickListener {
    public final PermissionCheckList checkList;

    @Override
    public final void onClick(View view) {
        Objects.requireNonNull(this.checkList);
        // The check runs on every tap, so after location is turned on in settings, later taps show
        // the toast instead of reopening settings.
        if (AppUtils.isLocationEnabled(BlockCamApplication.appContext)) {
            Toast.makeText(BlockCamApplication.appContext, "This permission is already granted", Toast.LENGTH_SHORT).show();
            return;
        }
        // Started from the checklist activity without NEW_TASK, so the settings screen opens in
        // the app's current task.
        this.checkList.startActivity(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"));
    }

    public LocationSettingsClickListener(PermissionCheckList permissionCheckList) {
        this.checkList = permissionCheckList;
    }
}
