/*
 * Runnable that shows a short "Invalid Credentials..." toast with the login page as its context;
 * it should be posted to the main thread.
 */
package app.permission.listeners;

import android.widget.Toast;

import com.zallaren.blockcamera.ui.LoginPage;

public class LoginInvalidCredentialsRunnable implements Runnable {
    public final LoginPage page;

    @Override
    public void run() {
        Toast.makeText(this.page, "Invalid Credentials...", Toast.LENGTH_SHORT).show();
    }

    public LoginInvalidCredentialsRunnable(final LoginPage loginPage) {
        super();
        this.page = loginPage;
    }
}
