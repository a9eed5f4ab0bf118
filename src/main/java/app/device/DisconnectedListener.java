package app.device;

import com.hivemq.client.mqtt.lifecycle.MqttClientConnectedContext;
import com.hivemq.client.mqtt.lifecycle.MqttClientConnectedListener;

/**
 * Passes true to onConnectionChanged, the same value ConnectedListener sends.
 */
public final class DisconnectedListener implements MqttClientConnectedListener {
    public static final DisconnectedListener instance = new DisconnectedListener();

    @Override
    public final void onConnected(MqttClientConnectedContext big) {
        MqttConnector.onConnectionChanged(true);
    }
}
