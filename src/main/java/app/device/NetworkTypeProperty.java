/*
 * Builds one read-only string property holding the active network type. Concatenating with ""
 * turns any return value into text.
 */
package app.device;

import com.zallaren.blockcamera.BlockCamApplication;

import app.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class NetworkTypeProperty extends JSONObject {
    public NetworkTypeProperty() throws JSONException {
        this.put("label", "NetworkType");
        this.put("readOnly", "true");
        this.put("type", "string");
        this.put("value", "" + AppUtils.getActiveNetworkType(BlockCamApplication.appContext));
        this.put("SUREMDM_PROPERTY", "NetworkType");
    }
}
