package app.geofence;

/**
 * One geofence: id (the JSON name), centre and radius in metres.
 */
public class GeofenceItem {
    public String id;
    public double latitude;
    public double longitude;
    public double radius;

    /**
     * Values are stored as given. Coordinates and radius are not range-checked.
     */
    public GeofenceItem(String id, double latitude, double longitude, double radius) {
        this.id = id;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
    }
}
