/*
 * Builds one read-only string property that reports whether the WindowChangeEvents accessibility
 * service is enabled, shown as the AppUtils permission label for that boolean.
 */
package app.device;

import com.zallaren.blockcamera.BlockCamApplication;
import com.zallaren.blockcamera.accessibility.WindowChangeEvents;

import app.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class AccessibilityProperty extends JSONObject {
    public AccessibilityProperty() throws JSONException {
        this.put("label", "Enable Accessibility Settings");
        this.put("readOnly", "true");
        this.put("type", "string");
        this.put("value", AppUtils.getPermissionLabel(AppUtils.isAccessibilityServiceEnabled(BlockCamApplication.appContext, WindowChangeEvents.class)));
    }
}
