/*
 * Turns a JSON object into a GeofenceConfig. The alert switch and the geofence list are read from
 * the nested "secondary" object only when "primary" is true; otherwise the config carries that
 * flag with alerts off and an empty list. A JSONException is logged and gives null, so callers
 * must handle a null result.
 */
package app.geofence;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.log.AppLogger;

public class GeofenceConfigParser {
    public static GeofenceConfig parse(JSONObject paramJSONObject) {
        try {
            boolean bool1 = paramJSONObject.getBoolean("primary");
            ArrayList<GeofenceItem> arrayList = new ArrayList<>();
            boolean bool = false;
            if (bool1) {
                JSONObject jSONObject1 = paramJSONObject.getJSONObject("secondary");
                // The parameter is reused to hold secondary.alerts, and the enable flag comes from
                // its "device" child.
                paramJSONObject = jSONObject1.getJSONObject("alerts");
                JSONObject jSONObject2 = paramJSONObject.getJSONObject("device");
                boolean b = jSONObject2.getBoolean("enable");
                JSONArray jSONArray = jSONObject1.getJSONArray("value");
                int i;
                for (i = 0; i < jSONArray.length(); i++) {
                    // Coordinates and radius arrive as JSON strings, so a non-numeric value throws
                    // NumberFormatException, which the JSONException handler below does not catch.
                    double d1 = Double.valueOf(jSONArray.getJSONObject(i).getString("lat")).doubleValue();
                    double d2 = Double.valueOf(jSONArray.getJSONObject(i).getString("long")).doubleValue();
                    double d3 = Double.valueOf(jSONArray.getJSONObject(i).getString("radius")).doubleValue();
                    String str = String.valueOf(jSONArray.getJSONObject(i).getString("name"));
                    arrayList.add(new GeofenceItem(str, d1, d2, d3));
                }
                bool = b;
            }
            // A false primary flag still returns a config, with alerts false and an empty list.
            return new GeofenceConfig(bool1, bool, arrayList);
        } catch (JSONException jSONException) {
            AppLogger.logInfo("Error while parsing Geofence data...");
            AppLogger.logException(jSONException);
            return null;
        }
    }
}
