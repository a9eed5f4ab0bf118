/*
 * Click handler that tries to open a private space screen in another package by its explicit
 * component name. Where that component is missing, startActivity throws, the exception is only
 * logged, and the click has no visible effect.
 */
package app.permission.listeners;

import android.content.ComponentName;
import android.content.Intent;
import android.view.View;

import com.zallaren.blockcamera.ui.PermissionCheckList;

import java.util.Objects;

import app.log.AppLogger;

public final class PrivateSpaceClickListener implements View.OnClickListener {
   public final PermissionCheckList permissionList;

   @Override
   public final void onClick(View view) {
      PermissionCheckList permissionCheckList = this.permissionList;
      Objects.requireNonNull(permissionCheckList);

      try {
         Intent intent = new Intent();
         intent.setComponent(new ComponentName("com.miui.securitycore", "com.miui.securityspace.ui.activity.PrivateSpaceMainActivity"));
         // Starting from the checklist activity keeps the launch in the checklist's task, because
         // no flags are set.
         permissionCheckList.startActivity(intent);
      } catch(Exception exception) {
         AppLogger.logException(exception);
      }

   }

   public PrivateSpaceClickListener(final PermissionCheckList permissionCheckList) {
      super();
      this.permissionList = permissionCheckList;
   }
}
