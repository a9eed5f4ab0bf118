/*
 * Click handler for the modify-system-settings row of the checklist. If Settings.System.canWrite
 * already reports true, it shows a short toast. Otherwise it opens the write-settings screen for
 * this package.
 */
package app.permission.listeners;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.Toast;

import com.zallaren.blockcamera.BlockCamApplication;
import com.zallaren.blockcamera.ui.PermissionCheckList;

import java.util.Objects;

import text.util.StringUtils;

public final class WriteSettingsClickListener implements View.OnClickListener {
    public final PermissionCheckList permissionList;

    @Override
    public final void onClick(View view) {
        PermissionCheckList permissionCheckList = this.permissionList;
        Objects.requireNonNull(permissionCheckList);
        if (Settings.System.canWrite(BlockCamApplication.appContext)) {
            Toast.makeText(BlockCamApplication.appContext, "This permission is already granted", Toast.LENGTH_SHORT).show();
        } else {
            // The "package:" plus getPackageName() URI opens this app's own toggle rather than a
            // list of apps.
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse(StringUtils.startBuilder("package:").append(permissionCheckList.getPackageName()).toString()));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            // Started for a result under request code 0, the same code the overlay listener and
            // dialog action 2 use, so that code alone does not tell these screens apart.
            permissionCheckList.startActivityForResult(intent, 0);
        }
    }

    public WriteSettingsClickListener(final PermissionCheckList permissionCheckList) {
        super();
        this.permissionList = permissionCheckList;
    }
}
