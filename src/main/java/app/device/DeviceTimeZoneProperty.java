/*
 * Builds one read-only string property holding the device time zone from AppUtils. A blank result
 * is stored as an empty string.
 */
package app.device;

import app.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class DeviceTimeZoneProperty extends JSONObject {
    public DeviceTimeZoneProperty() throws JSONException {
        this.put("label", "DeviceTimeZone");
        this.put("readOnly", "true");
        this.put("type", "string");
        String value = AppUtils.isBlank(AppUtils.getTimeZoneInfo()) ? "" : AppUtils.getTimeZoneInfo();
        this.put("value", value);
        this.put("SUREMDM_PROPERTY", "DeviceTimeZone");
    }
}
