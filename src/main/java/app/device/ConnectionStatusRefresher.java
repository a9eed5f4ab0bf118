/*
 * Runnable that asks MainActivity to refresh the connection status. MqttConnector posts it to the
 * main looper, and any exception is logged, not propagated.
 */
package app.device;

import com.zallaren.blockcamera.BlockCamApplication;
import com.zallaren.blockcamera.MainActivity;

import app.log.AppLogger;

public final class ConnectionStatusRefresher implements Runnable {

    public void run() {

        try {
            MainActivity.updateConnectionStatus(BlockCamApplication.appContext);
        } catch (Exception exception) {
            AppLogger.logException(exception);
        }
    }
}
