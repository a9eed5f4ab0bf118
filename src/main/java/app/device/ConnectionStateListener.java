package app.device;

import com.hivemq.client.mqtt.lifecycle.MqttClientDisconnectedContext;
import com.hivemq.client.mqtt.lifecycle.MqttClientDisconnectedListener;
import com.hivemq.client.mqtt.mqtt3.lifecycle.Mqtt3ClientDisconnectedContext;

/**
 * Forwards only disconnect events of the expected type to MqttConnector; other events are ignored.
 */
public final class ConnectionStateListener implements MqttClientDisconnectedListener {
    public static final ConnectionStateListener instance = new ConnectionStateListener();

    @Override
    public final void onDisconnected(MqttClientDisconnectedContext eventData) {
        MqttClientDisconnectedContext data = eventData;
        if (Mqtt3ClientDisconnectedContext.class.isInstance(data)) {
            MqttConnector.onDisconnected((Mqtt3ClientDisconnectedContext) data);
        }
    }
}
