/*
 * Callback for the ping-response subscription. Any message on the topic completes the login: it
 * logs the payload and stores islogindone as true. It then closes the screen it was created with
 * and opens EmployeeDetailsPage as the only activity in a fresh task.
 */
package app.device;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import app.PrefsStore;
import app.log.AppLogger;

import com.zallaren.blockcamera.ui.EmployeeDetailsPage;

import com.hivemq.client.mqtt.mqtt3.message.publish.Mqtt3Publish;

import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;

public final class EmployeeDetailsLauncher implements Consumer {
    public final Context context;

    @Override
    public final void accept(Object response) {
        Context ctx = this.context;
        Mqtt3Publish result = (Mqtt3Publish) response;
        String jsonStr = new String(result.getPayloadAsBytes(), StandardCharsets.UTF_8);

        AppLogger.logInfo("Received message on topic " + result.getTopic() + ": " + jsonStr);

        // The payload content is not checked, so any message counts as a successful login.
        PrefsStore.putBoolean("islogindone", true);

        Intent intent = new Intent(ctx, EmployeeDetailsPage.class);
        // NEW_TASK lets startActivity work when ctx is not an Activity, and CLEAR_TASK drops the
        // activities already in the task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // If ctx is not an Activity, the cast throws and is logged, and the page still opens.
        try {
            ((Activity) ctx).finish();
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }

        ctx.startActivity(intent);
    }

    public EmployeeDetailsLauncher(Context ctx) {
        this.context = ctx;
    }
}
