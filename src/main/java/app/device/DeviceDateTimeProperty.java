/*
 * Builds one read-only string property holding the current device time. A blank reading is stored
 * as an empty string.
 */
package app.device;

import app.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class DeviceDateTimeProperty extends JSONObject {
    public DeviceDateTimeProperty() throws JSONException {
        this.put("label", "DeviceDateTime");
        this.put("readOnly", "true");
        this.put("type", "string");
        this.put("value", AppUtils.isBlank(AppUtils.getDeviceTime()) ? "" : AppUtils.getDeviceTime());
        this.put("SUREMDM_PROPERTY", "DeviceDateTime");
    }
}
