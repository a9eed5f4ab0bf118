/*
 * Waits up to ten seconds for the login to finish, checking about once a second. If login is still
 * not done and the broker was marked ready, it shows the login-failed message. It then disconnects
 * the shared broker client in either case.
 */
package app.device;

import android.content.Context;

import com.zallaren.camlock.R;

import app.PrefsStore;
import app.log.AppLogger;

public final class LoginWaitThread extends Thread {
    public LoginWaitThread(Context context) {
        this.context = context;
    }

    public final Context context;

    public void run() {
        try {
            long currentTime = System.currentTimeMillis();
            long startTime = currentTime;

            do {
                // Wait if login not complete
                if (System.currentTimeMillis() - startTime >= 10_000 || PrefsStore.isLoginDone(this.context)) {
                    break;
                }
                try {
                    Thread.sleep(1000);
                } catch (Exception ex) {
                    AppLogger.logException(ex);
                }
            } while (true);

            if (!PrefsStore.isLoginDone(this.context)) {
                if (BrokerConnection.ready) DeviceJobProcessor.showMessageOnUiThread(this.context, this.context.getString(R.string.loginFailed));
            }

            // If the client was never built, this throws, and the exception is logged.
            BrokerConnection.client.toBlocking().disconnect();
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
    }
}
