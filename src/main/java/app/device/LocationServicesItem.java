/*
 * Builds a read-only string settings entry that reports whether location permission is granted.
 */
package app.device;

import android.Manifest;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.zallaren.blockcamera.BlockCamApplication;

import app.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class LocationServicesItem extends JSONObject {

    public LocationServicesItem() throws JSONException {
        put("label", "Location Services");
        put("readOnly", "true");
        put("type", "string");
        // Only ACCESS_COARSE_LOCATION is checked here. RuntimePermissionsItem also requires fine
        // location, so the two entries can show different labels.
        boolean coarseLocationGranted = ContextCompat.checkSelfPermission(BlockCamApplication.appContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;

        put("value", AppUtils.getPermissionLabel(coarseLocationGranted));
    }

}
