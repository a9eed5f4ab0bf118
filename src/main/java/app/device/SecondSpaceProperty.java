package app.device;

import app.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Read-only property that always reports second space as disabled.
 */
public final class SecondSpaceProperty extends JSONObject {
    public SecondSpaceProperty() throws JSONException {
        this.put("label", "Disable Second Space");
        // readOnly is stored as the string "true", not a JSON boolean, so readers must compare
        // strings.
        this.put("readOnly", "true");
        this.put("type", "string");
        this.put("value", AppUtils.getPermissionLabel(true));
    }
}
