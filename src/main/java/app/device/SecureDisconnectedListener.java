/*
 * Singleton lifecycle listener with the same routing as DisconnectedListener. MQTT 3 disconnect
 * contexts go to MqttConnector.onDisconnected, and contexts of other types are dropped.
 */
package app.device;

import com.hivemq.client.mqtt.lifecycle.MqttClientDisconnectedContext;
import com.hivemq.client.mqtt.lifecycle.MqttClientDisconnectedListener;
import com.hivemq.client.mqtt.mqtt3.lifecycle.Mqtt3ClientDisconnectedContext;

public final class SecureDisconnectedListener implements MqttClientDisconnectedListener {
    public static final SecureDisconnectedListener instance = new SecureDisconnectedListener();

    @Override
    public final void onDisconnected(MqttClientDisconnectedContext eventData) {
        if (Mqtt3ClientDisconnectedContext.class.isInstance(eventData)) {
            MqttConnector.onDisconnected((Mqtt3ClientDisconnectedContext) eventData);
        }
    }
}
