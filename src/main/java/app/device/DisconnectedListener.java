/*
 * Singleton lifecycle listener that passes MQTT disconnect events to MqttConnector.onDisconnected.
 * Events that are not MQTT 3 disconnect contexts are ignored, because the handler accepts only
 * that type.
 */
package app.device;

import com.hivemq.client.mqtt.lifecycle.MqttClientDisconnectedContext;
import com.hivemq.client.mqtt.lifecycle.MqttClientDisconnectedListener;
import com.hivemq.client.mqtt.mqtt3.lifecycle.Mqtt3ClientDisconnectedContext;

public final class DisconnectedListener implements MqttClientDisconnectedListener {
    public static final DisconnectedListener instance = new DisconnectedListener();

    @Override
    public final void onDisconnected(MqttClientDisconnectedContext eventData) {
        if (Mqtt3ClientDisconnectedContext.class.isInstance(eventData)) {
            MqttConnector.onDisconnected((Mqtt3ClientDisconnectedContext) eventData);
        }
    }
}
