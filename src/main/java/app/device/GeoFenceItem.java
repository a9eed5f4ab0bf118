/*
 * Builds an editable "complex" settings entry for the geo fence. It has a boolean primary control
 * and a "geo" secondary control, and its value is parsed from the given settings JSON.
 */
package app.device;

import app.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class GeoFenceItem extends JSONObject{
    public final String settingsJson;

    public GeoFenceItem(final String settingsJson) throws JSONException {
        this.settingsJson = settingsJson;
        put("label", "Geo Fence");
        put("readOnly", "false");
        put("type", "complex");
        // The primary and secondary objects are anonymous JSONObject subclasses filled by instance
        // initializer blocks.
        put("primary", new JSONObject() {
            {
                put("label", "geo-fence");
                put("readOnly", "false");
                put("type", "boolean");
            }
        });
        put("secondary", new JSONObject() {
            {
                put("label", "geo-fence");
                put("readOnly", "false");
                put("type", "geo");
            }
        });
        // A blank settingsJson gives an empty-string value. Otherwise the string is parsed, so
        // malformed JSON makes this constructor throw JSONException.
        put("value", AppUtils.isBlank(settingsJson)? "" : new JSONObject(settingsJson));
    }

}
