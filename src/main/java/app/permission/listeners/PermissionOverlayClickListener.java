/*
 * Click handler for the draw-over-other-apps row of the checklist. If Settings.canDrawOverlays
 * already reports true, it shows a short toast. Otherwise it opens the system overlay permission
 * screen for this package.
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

public final class PermissionOverlayClickListener implements View.OnClickListener {
    public final PermissionCheckList permissionList;

    @Override
    public final void onClick(View view) {
        PermissionCheckList permissionList = this.permissionList;
        Objects.requireNonNull(permissionList);
        if (Settings.canDrawOverlays(BlockCamApplication.appContext)) {
            Toast.makeText(BlockCamApplication.appContext, "This permission is already granted", Toast.LENGTH_SHORT).show();
        } else {
            // The URI is built as "package:" plus getPackageName(), which points the settings
            // screen at this app's own entry instead of the full app list.
            Intent intent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION", Uri.parse(StringUtils.startBuilder("package:").append(permissionList.getPackageName()).toString()));
            // The settings screen runs in its own task and stays out of recents.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            // Because nothing records the result here, the grant is next checked through
            // canDrawOverlays on a later click.
            permissionList.startActivityForResult(intent, 0);
        }
    }

    public PermissionOverlayClickListener(final PermissionCheckList permissionCheckList) {
        this.permissionList = permissionCheckList;
    }
}
