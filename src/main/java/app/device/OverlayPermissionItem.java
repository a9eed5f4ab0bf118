/*
 * Builds a read-only string settings entry labelling whether the app may draw over other apps, as
 * reported by Settings.canDrawOverlays.
 */
package app.device;

import android.provider.Settings;

import com.zallaren.blockcamera.BlockCamApplication;

import app.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class OverlayPermissionItem extends JSONObject {
    public OverlayPermissionItem() throws JSONException {
        put("label", "Display Over Other Apps");
        put("readOnly", "true");
        put("type", "string");
        put("value", AppUtils.getPermissionLabel(Settings.canDrawOverlays(BlockCamApplication.appContext)));
    }
}
