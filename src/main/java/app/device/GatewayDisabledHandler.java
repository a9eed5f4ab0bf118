package app.device;

import android.content.Context;

import com.zallaren.blockcamera.BlockCamApplication;

import app.PrefsStore;
import app.log.AppLogger;

import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;

/**
 * Handles the gateway-disabled message by clearing the gateway flag and closing the MQTT
 * connection.
 */
public final class GatewayDisabledHandler implements Consumer {
    public static final GatewayDisabledHandler instance = new GatewayDisabledHandler();

    @Override
    public final void accept(Object response) {
        e.d.a.b.j.l.h.b_2 result = (e.d.a.b.j.l.h.b_2) response;
        String jsonStr = new String(result.d(), StandardCharsets.UTF_8);
        AppLogger.logInfo("Received message on topic " + result.e() + ": " + jsonStr);

        // The fetched context is not used after this line.
        Context ctx = BlockCamApplication.appContext;
        PrefsStore.putBoolean("isGatewayEnabled", false);
        MqttConnector.disconnect();
    }
}
