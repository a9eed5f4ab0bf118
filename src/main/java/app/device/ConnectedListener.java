/*
 * Singleton lifecycle listener that reports every successful MQTT connection to MqttConnector as
 * onConnectionChanged(true).
 */
package app.device;

import com.hivemq.client.mqtt.lifecycle.MqttClientConnectedContext;
import com.hivemq.client.mqtt.lifecycle.MqttClientConnectedListener;

public final class ConnectedListener implements MqttClientConnectedListener {
    public static final ConnectedListener instance = new ConnectedListener();

    @Override
    public final void onConnected(MqttClientConnectedContext context) {
        MqttConnector.onConnectionChanged(true);
    }
}
