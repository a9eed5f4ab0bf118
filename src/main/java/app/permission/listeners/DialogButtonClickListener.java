/*
 * Dialog button handler whose action is fixed by actionType when it is built. Value 0 opens the
 * accessibility settings screen. Value 1 requests background location, but only once coarse and
 * fine location are both granted. Value 2 opens the main settings screen. Any other value makes a
 * click do nothing, and the button index is never read, so every button wired to this listener
 * runs the same action.
 */
package app.permission.listeners;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.Toast;

import androidx.activity.ComponentActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.zallaren.blockcamera.ui.PermissionCheckList;
import com.zallaren.camlock.R;

import java.util.Objects;

public class DialogButtonClickListener implements DialogInterface.OnClickListener {
     /**
      * Set once in the constructor and matched against 0, 1 and 2 in onClick.
      */
     public final int actionType;
     public final PermissionCheckList host;

     @Override
     public final synchronized void onClick(DialogInterface dialog, int which) {
        if(actionType == 0) {
           Activity activity = this.host;
           Objects.requireNonNull(activity);
           Intent intent = new Intent("android.settings.ACCESSIBILITY_SETTINGS");
           // The accessibility settings screen opens in a separate task and is kept out of the
           // recents list.
           intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
           activity.startActivity(intent);
        } else if(actionType == 1) {
           ComponentActivity componentActivity = this.host;
           Objects.requireNonNull(componentActivity);
           // Both foreground location permissions must be granted before background location is
           // requested. Example: coarse granted and fine denied gives the toast and no request;
           // both granted and background denied gives the request; all three granted does nothing.
           if(!(ContextCompat.checkSelfPermission(componentActivity, "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED) || !(ContextCompat.checkSelfPermission(componentActivity, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED)) {
              Toast.makeText(componentActivity, R.string.grantRuntimePermissionFirst, Toast.LENGTH_LONG).show();
           } else if(!(ContextCompat.checkSelfPermission(componentActivity, "android.permission.ACCESS_BACKGROUND_LOCATION") == PackageManager.PERMISSION_GRANTED)) {
              String[] permissions = new String[1];
              permissions[0] = "android.permission.ACCESS_BACKGROUND_LOCATION";
              // Request code 11 is the value the result callback receives for this one-permission
              // request.
              ActivityCompat.requestPermissions(componentActivity, permissions, 11);
           }
        } else if(actionType == 2) {
           ComponentActivity componentActivity = this.host;
           Objects.requireNonNull(componentActivity);
           Intent intent = new Intent("android.settings.SETTINGS");
           intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
           // Started for a result with request code 0, the same code the overlay and
           // write-settings listeners use.
           componentActivity.startActivityForResult(intent, 0);
        }

     }

     public DialogButtonClickListener(final PermissionCheckList permissionCheckList, final int actionType) {
        super();
        this.host = permissionCheckList;
        this.actionType = actionType;
     }
}
