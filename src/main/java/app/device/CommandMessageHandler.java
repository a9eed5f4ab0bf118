/*
 * Shared callback for incoming MQTT 3 messages. It decodes each payload as UTF-8 and logs it. When
 * DeviceJobProcessor.isValidMessage accepts the payload, it reads subTopic and data and dispatches
 * to the matching DeviceJobProcessor handler.
 */
package app.device;

import com.hivemq.client.mqtt.mqtt3.message.publish.Mqtt3Publish;

import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;

import org.json.JSONObject;

import app.log.AppLogger;

public final class CommandMessageHandler implements Consumer {
    public static final CommandMessageHandler instance = new CommandMessageHandler();
    
    @Override
    public final void accept(Object response) {
        // The cast sits outside the try, so a value that is not an Mqtt3Publish throws to the
        // caller.
        Mqtt3Publish result = (Mqtt3Publish) response;
        String jsonStr = new String(result.getPayloadAsBytes(), StandardCharsets.UTF_8);
        AppLogger.logInfo("Received message on topic " + result.getTopic() + ": " + jsonStr);

        try {
            if (DeviceJobProcessor.isValidMessage(jsonStr)) {
                // A missing subTopic or data field throws JSONException, which is logged.
                JSONObject json = new JSONObject(jsonStr);
                String topic = json.getString("subTopic");
                JSONObject data = json.getJSONObject("data");

                // Matching is case-sensitive, and unknown subTopic values are ignored.
                switch (topic) {
                    case "update":
                        DeviceJobProcessor.handleUpdateJob(data);
                        break;
                    case "propertyJob":
                        DeviceJobProcessor.handlePropertyJob(data);
                        break;
                    case "actionJob":
                        // An actionJob is only logged; no handler runs for it.
                        try {
                            AppLogger.logInfo("Processing Action Job: " + data.toString());
                            break;
                        } catch (Exception ex) {
                            AppLogger.logException(ex);
                        }
                        break;
                    case "secretPassword":
                        DeviceJobProcessor.handleActivation(data);
                        break;
                    case "nameChange":
                        DeviceJobProcessor.handleNameChange(data);
                        break;
                    case "DeleteDevice":
                        DeviceJobProcessor.handleDeviceDeletion(data);
                        break;
                    case "registrationFailed":
                        DeviceJobProcessor.handleRegistrationFailure(data);
                        break;
                    default:
                        break;
                }
            } else {
                AppLogger.logInfo("Invalid message");
            }
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
    }
}
