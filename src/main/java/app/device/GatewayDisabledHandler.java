/*
 * Shared callback for a gateway-disabled message. It logs the payload, stores isGatewayEnabled as
 * false and disconnects through MqttConnector. The payload content is not examined.
 */
package app.device;



import app.PrefsStore;
import app.log.AppLogger;

import com.hivemq.client.mqtt.mqtt3.message.publish.Mqtt3Publish;

import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;

public final class GatewayDisabledHandler implements Consumer {
    public static final GatewayDisabledHandler instance = new GatewayDisabledHandler();

    @Override
    public final void accept(Object response) {
        Mqtt3Publish result = (Mqtt3Publish) response;
        String jsonStr = new String(result.getPayloadAsBytes(), StandardCharsets.UTF_8);
        AppLogger.logInfo("Received message on topic " + result.getTopic() + ": " + jsonStr);
        PrefsStore.putBoolean("isGatewayEnabled", false);
        MqttConnector.disconnect();
    }
}
