/*
 * Dismiss handler for the checklist's permission dialog. It clears the checklist's
 * permissionDialog reference, then calls the checklist's onResume directly.
 */
package app.permission.listeners;

import android.content.DialogInterface;

import com.zallaren.blockcamera.ui.PermissionCheckList;

public final class DialogDismissListener implements DialogInterface.OnDismissListener {
     public final PermissionCheckList permissionList;

     @Override
     public final void onDismiss(DialogInterface dialogInterface) {
        PermissionCheckList permissionCheckList = this.permissionList;
        // The field is cleared before onResume runs, so any code reached from there finds
        // permissionDialog null.
        permissionCheckList.permissionDialog = null;
        permissionCheckList.onResume();
     }

     public DialogDismissListener(final PermissionCheckList permissionCheckList) {
        super();
        this.permissionList = permissionCheckList;
     }
}
