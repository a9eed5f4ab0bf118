/*
 * A value object for one fence event: the alert type, whether the fence was entered (true) or
 * exited, and the event time string as stored.
 */
package app.storage;

import app.AppConstants;

public class GeofenceRecord {
    public boolean entered = false;
    public AppConstants.FenceAlertType fenceType;
    public String eventTime;

    public GeofenceRecord(AppConstants.FenceAlertType type2, boolean entered, String eventTime) {
        fenceType = type2;
        this.entered = entered;
        this.eventTime = eventTime;
    }
}
