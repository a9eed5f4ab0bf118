/*
 * Thread that publishes thing data once for a new connection by calling
 * MqttConnector.publishThingData(false), logging any failure.
 */
package app.device;

import app.log.AppLogger;

public final class ThingDataPublishThread extends Thread {
    public void run() {
        try {
            AppLogger.logInfo("Publishing Thing Data for the New Connection");
            MqttConnector.publishThingData(false);
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
    }
}
