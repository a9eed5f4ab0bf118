/*
 * Builds a read-only string settings entry that reports whether the runtime location permissions
 * are granted.
 */
package app.device;

import android.Manifest;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.zallaren.blockcamera.BlockCamApplication;

import app.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class RuntimePermissionsItem extends JSONObject {
    public RuntimePermissionsItem() throws JSONException {
        put("label", "Configure Runtime Permissions");
        put("readOnly", "true");
        put("type", "string");
        boolean coarseLocationGranted = ContextCompat.checkSelfPermission(BlockCamApplication.appContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        boolean fineLocationGranted = ContextCompat.checkSelfPermission(BlockCamApplication.appContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;

        // Both permissions must be granted. For example, coarse granted with fine denied passes
        // false, giving the same label as when neither is granted.
        put("value", AppUtils.getPermissionLabel(coarseLocationGranted && fineLocationGranted));
    }
}
