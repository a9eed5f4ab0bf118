/*
 * Holds the outcome of GeofenceConfigParser.parse: the primary flag, whether device alerts are
 * enabled, and the geofence list that was read.
 */
package app.geofence;

import java.util.ArrayList;

public class GeofenceConfig {
    public boolean alertsEnabled;
    public ArrayList<GeofenceItem> geofences;
    public boolean primary;

    public GeofenceConfig(boolean primary, boolean alertsEnabled, ArrayList<GeofenceItem> geofences) {
        this.primary = primary;
        this.alertsEnabled = alertsEnabled;
        this.geofences = geofences;
    }
}
