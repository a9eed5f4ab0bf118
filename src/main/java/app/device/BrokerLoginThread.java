/*
 * Runs the login steps off the calling thread. It resolves the customer's DNS name, posts the
 * encoded credentials to that host's gateway, and then either stores the broker settings and
 * connects, or shows an error message on the UI thread. A successful reply has the form
 * secure:host:port.
 */
package app.device;

import android.content.Context;
import android.content.SharedPreferences;

import com.zallaren.camlock.R;

import app.AppUtils;
import app.PrefsStore;
import app.log.AppLogger;

import org.json.JSONObject;

public final class BrokerLoginThread extends Thread {
    public BrokerLoginThread(String customerId, String password, Context context) {
        this.customerId = customerId;
        this.gatewayPassword = password;
        this.context = context;
    }

    public final String customerId;
    public final String gatewayPassword;
    public final Context context;

    public void run() {
        try {
            // the domain extracted using alias
            String fetchedDns = BrokerConnection.fetchBrokerDns(this.customerId);
            String response = null;

            // A blank DNS result ends the thread without showing any message.
            if (!AppUtils.isBlank(fetchedDns)) {
                String userName = this.customerId;
                String pwd = this.gatewayPassword;

                try {
                    // Encoding the customer Id
                    JSONObject postData = new JSONObject();
                    // The customer id is Base64-encoded twice, and the password is sent as a
                    // SHA-512 hex digest.
                    String base64User = AppUtils.base64Encode(userName);
                    base64User = AppUtils.base64Encode(base64User);

                    postData.put("customerId", base64User);
                    postData.put("gatewayPassword", AppUtils.sha512Hex(pwd));
                    String fetchedUrl = "https://*DOMAIN*/mqttgateway/brokerurl".replace("*DOMAIN*", fetchedDns);
                    response = AppUtils.postJson(fetchedUrl, postData);
                } catch (Exception ex) {
                    AppLogger.logException(ex);
                    response = null;
                }

                String message = null;

                // The checks run in order, so a reply that contains both INVALID PASSWORD and
                // GATEWAY DISABLED is reported as wrong credentials.
                if (AppUtils.isBlank(response)) {
                    AppLogger.logInfo("Login: No response from API");
                    message = this.context.getString(R.string.noResponseServer);
                } else if (response.contains("INVALID PASSWORD")) {
                    AppLogger.logInfo("Login: Invalid credentials");
                    message = this.context.getString(R.string.wrongCreds);
                } else if (response.contains("GATEWAY DISABLED")) {
                    AppLogger.logInfo("Login: Gateway disabled");
                    message = this.context.getString(R.string.gatewayDisable);
                } else {
                    try {
                        // Quotes are stripped before splitting. For example, a reply of
                        // "true:HOST:8883" with its quotes becomes true:HOST:8883 and splits into
                        // three parts.
                        response = response.replaceAll("\"", "");
                    } catch (Exception ex) {
                        AppLogger.logException(ex);
                        response = null;
                    }

                    // A reply that becomes blank ends the thread silently.
                    if (AppUtils.isBlank(response)) return;

                    String[] parts = response.split(":");

                    // Boolean.valueOf yields true only for "true" in any letter case, and any
                    // other first field stores false.
                    if (parts.length > 2) {
                        PrefsStore.putBoolean("isbrokersecure", Boolean.valueOf(parts[0]));
                        PrefsStore.putString("brokerUrl", parts[1]);

                        // A port that is not a number throws NumberFormatException. The outer
                        // catch logs it, and no message is shown.
                        int portNumber = Integer.parseInt(parts[2]);
                        // commit writes synchronously, so the port is stored before connectBroker
                        // runs.
                        SharedPreferences.Editor editor = PrefsStore.prefs.edit();

                        editor.putInt("brokerPort", portNumber);
                        editor.commit();

                        BrokerConnection.connectBroker(this.context);
                        // This is set even when the connect failed, because connectBroker catches
                        // its own exceptions.
                        BrokerConnection.ready = true;
                        return;
                    } else {
                        message = this.context.getString(R.string.wrongCreds);
                    }
                }

                DeviceJobProcessor.showMessageOnUiThread(this.context, message);
            }
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
    }
}
