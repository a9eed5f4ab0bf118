/*
 * Click handler for the accessibility row of the permission checklist. If the WindowChangeEvents
 * accessibility service is already enabled, it shows a short toast. Otherwise it shows the
 * checklist's dialog of kind 0 and makes links in that dialog's message text tappable.
 */
package app.permission.listeners;

import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zallaren.blockcamera.BlockCamApplication;
import com.zallaren.blockcamera.accessibility.WindowChangeEvents;
import com.zallaren.blockcamera.ui.PermissionCheckList;

import java.util.Objects;

import app.AppUtils;
import app.log.AppLogger;

public final class AccessibilityMessageClickListener implements View.OnClickListener {
   public final PermissionCheckList permissionList;

   @Override
   public final void onClick(View view) {
      PermissionCheckList permissionCheckList = this.permissionList;
      Objects.requireNonNull(permissionCheckList);
      if(AppUtils.isAccessibilityServiceEnabled(BlockCamApplication.appContext, WindowChangeEvents.class)) {
         Toast.makeText(BlockCamApplication.appContext, "This permission is already granted", Toast.LENGTH_SHORT).show();
      } else {
         // The dialog is shown before the message view is looked up, because the view is then read
         // from the checklist's permissionDialog field.
         permissionCheckList.createDialog(0).show();

         try {
            // A failed lookup, a failed cast or a null view is only logged, and the dialog stays
            // open without tappable links.
            TextView messageTextView = (TextView)permissionCheckList.permissionDialog.findViewById(android.R.id.message);
            // LinkMovementMethod lets taps on link spans in the message be followed rather than
            // ignored.
            messageTextView.setMovementMethod(LinkMovementMethod.getInstance());
         } catch(Exception exception) {
            AppLogger.logException(exception);
         }
      }
   }

   public AccessibilityMessageClickListener(final PermissionCheckList permissionCheckList) {
      super();
      this.permissionList = permissionCheckList;
   }
}
