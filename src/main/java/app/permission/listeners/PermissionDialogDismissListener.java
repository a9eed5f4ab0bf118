/*
 * Dialog button handler that dismisses its dialog whichever button is pressed; the checklist
 * passed to the constructor is not stored.
 */
package app.permission.listeners;

import android.content.DialogInterface;

import com.zallaren.blockcamera.ui.PermissionCheckList;

public class PermissionDialogDismissListener implements DialogInterface.OnClickListener {
      public PermissionDialogDismissListener(final PermissionCheckList permissionCheckList) {
          super();
      }

      @Override
      public final synchronized void onClick(DialogInterface dialog, int which) {
          dialog.dismiss();
      }
}
