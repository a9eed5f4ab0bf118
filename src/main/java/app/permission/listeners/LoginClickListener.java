/*
 * Login button handler that reads the customer ID and password from the login page. When both are
 * non-blank, it saves them to preferences and starts two threads: a broker login thread given the
 * credentials and the page, and a LoginWaitThread given the page. Blank input instead posts a
 * runnable that reports invalid credentials.
 */
package app.permission.listeners;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.zallaren.blockcamera.ui.LoginPage;

import app.AppUtils;
import app.PrefsStore;
import app.device.BrokerLoginThread;
import app.device.LoginWaitThread;
import app.log.AppLogger;

public final class LoginClickListener implements View.OnClickListener {
    public final LoginPage activity;

    @Override
    public final void onClick(View view) {
        boolean valid;
        LoginPage loginPage = this.activity;
        String customerId = loginPage.customerIdField.getText().toString();
        String password = loginPage.passwordField.getText().toString();
        // If either field is blank, the error runnable is posted to a Handler on the current
        // looper, so it runs after this click returns.
        if (AppUtils.isBlank(customerId) || AppUtils.isBlank(password)) {
            new Handler(Looper.myLooper()).post(new LoginInvalidCredentialsRunnable(loginPage));
            valid = false;
        } else {
            valid = true;
        }
        if (valid) {
            // Credentials are stored before the threads start. Any exception from storing or
            // starting is only logged, and the page is left as it was.
            try {
                PrefsStore.putString("customerID", customerId);
                PrefsStore.putString("password", password);
                new BrokerLoginThread(customerId, password, loginPage).start();
                new LoginWaitThread(loginPage).start();
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }
    }

    public LoginClickListener(LoginPage loginPage) {
        this.activity = loginPage;
    }
}
