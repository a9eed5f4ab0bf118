/*
 * Builds a read-only string settings entry. Its value is the label AppUtils.getPermissionLabel
 * gives for true, because the flag passed in is fixed.
 */
package app.device;

import app.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class BackgroundLocationItem extends JSONObject {
    public BackgroundLocationItem() throws JSONException {
        put("label", "Enable Background Location");
        put("readOnly", "true");
        put("type", "string");
        boolean backGroundTask = true;
        put("value", AppUtils.getPermissionLabel(backGroundTask));
    }
}
