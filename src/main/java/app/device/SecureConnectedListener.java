package app.device;

import com.hivemq.client.mqtt.lifecycle.MqttClientConnectedContext;
import com.hivemq.client.mqtt.lifecycle.MqttClientConnectedListener;

/**
 * Passes true to onConnectionChanged, the same value ConnectedListener sends.
 */
public final class SecureConnectedListener implements MqttClientConnectedListener {
    /**
     * Has no state, so one shared instance serves every client it is registered with.
     */
    public static final SecureConnectedListener instance = new SecureConnectedListener();

    @Override
    public final void onConnected(MqttClientConnectedContext context) {
        MqttConnector.onConnectionChanged(true);
    }
}
