/*
 * Click handler for the runtime permission row of the checklist. If
 * AppUtils.hasRequiredPermissions reports that all are held, it shows a toast and stops. Otherwise
 * it checks three permissions. It either requests the whole PermissionCheckList.permissionList at
 * once, or requests only the listed permissions still missing. When none are missing, it calls the
 * checklist's result callback itself with every result marked granted.
 */
package app.permission.listeners;

import android.content.pm.PackageManager;
import android.view.View;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.zallaren.blockcamera.BlockCamApplication;
import com.zallaren.blockcamera.ui.PermissionCheckList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

import app.AppUtils;

public final class RuntimePermissionClickListener implements View.OnClickListener {
    public final PermissionCheckList permissionList;

    @Override
    public final void onClick(View view) {
        PermissionCheckList permissionList = this.permissionList;
        Objects.requireNonNull(permissionList);
        if (AppUtils.hasRequiredPermissions(BlockCamApplication.appContext)) {
            Toast.makeText(BlockCamApplication.appContext, "This permission is already granted", Toast.LENGTH_SHORT).show();
        } else {
            // Only these three permissions decide the branch below; the rest of the list is
            // checked later, in the loop.
            boolean hasCoarseLocationPermission = ContextCompat.checkSelfPermission(permissionList, "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED;
            boolean hasFineLocationPermission = ContextCompat.checkSelfPermission(permissionList, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED;
            boolean hasReadExternalStoragePermission = ContextCompat.checkSelfPermission(permissionList, "android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED;
            
            // This request fires only when all three checked permissions are denied and asks for the
            // whole list, so the loop below is skipped: a second request while this one is pending
            // would be refused with an empty result.
            if (!hasCoarseLocationPermission && !hasFineLocationPermission && !hasReadExternalStoragePermission) {
                ActivityCompat.requestPermissions(permissionList, PermissionCheckList.permissionList, 1);
                return;
            } else {
                // Reached when at least one of the three is granted, so this toast appears before
                // the remaining list entries are checked or requested.
                Toast.makeText(permissionList, "Permission Granted", Toast.LENGTH_SHORT).show();
            }
            
            // Collects each listed permission that is not yet granted. Example: with only coarse
            // location granted, fine location, read storage and any other denied list entries are
            // requested together.
            ArrayList<String> permissionsToRequest = new ArrayList<>();
            for (String permission : PermissionCheckList.permissionList) {
                if (ContextCompat.checkSelfPermission(permissionList, permission) != PackageManager.PERMISSION_GRANTED) {
                    permissionsToRequest.add(permission);
                }
            }
            
            if (!permissionsToRequest.isEmpty()) {
                String[] permissionsArray = permissionsToRequest.toArray(new String[0]);
                // The request uses code 1, the same code as the whole-list request above, so both
                // arrive at the same result handling.
                ActivityCompat.requestPermissions(permissionList, permissionsArray, 1);
            } else {
                // With nothing missing, an array as long as the list is filled with 0. That is the
                // value of PackageManager.PERMISSION_GRANTED, so onRequestPermissionsResult
                // receives code 1 as if the system had granted every entry.
                int[] grantResults = new int[PermissionCheckList.permissionList.length];
                Arrays.fill(grantResults, 0);
                permissionList.onRequestPermissionsResult(1, PermissionCheckList.permissionList, grantResults);
            }
        }
    }

    public RuntimePermissionClickListener(final PermissionCheckList permissionCheckList) {
        super();
        this.permissionList = permissionCheckList;
    }
}
