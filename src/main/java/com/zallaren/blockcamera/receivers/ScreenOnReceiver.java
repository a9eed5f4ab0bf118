/*
 * Reacts to screen-on broadcasts. While the device is not connected, it publishes device data
 * through MqttConnector with the argument false, after a 2-second delay on a new background
 * thread. When connected, it does nothing.
 */
package com.zallaren.blockcamera.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.PrefsStore;
import app.device.MqttConnector;
import app.log.AppLogger;

/**
 * this class listens to SCREEN_ON event and triggers publishThingData function
 * after a short delay
 */
public class ScreenOnReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (!PrefsStore.isConnected(context)) {
                try {
                    // A separate thread keeps the 2-second sleep off the main thread, where
                    // onReceive runs.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Errors from the sleep or the publish are logged inside the
                                // thread, since the outer catch cannot see them.
                                Thread.sleep(2000);
                                MqttConnector.publishThingData(false);
                            } catch (Exception e) {
                                AppLogger.logException(e);
                            }
                        }
                    }).start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }
}
