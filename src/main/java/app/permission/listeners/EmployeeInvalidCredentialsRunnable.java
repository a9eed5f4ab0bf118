/*
 * Runnable that shows a short "Invalid Credentials..." toast, using the employee details page as
 * its context. Like any toast call, it belongs on the main thread, for example through
 * runOnUiThread.
 */
package app.permission.listeners;

import android.widget.Toast;

import com.zallaren.blockcamera.ui.EmployeeDetailsPage;

public class EmployeeInvalidCredentialsRunnable implements Runnable {
    public final EmployeeDetailsPage page;

    @Override
    public void run() {
        Toast.makeText(this.page, "Invalid Credentials...", Toast.LENGTH_SHORT).show();
    }

    public EmployeeInvalidCredentialsRunnable(final EmployeeDetailsPage employeeDetailsPage) {
        super();
        this.page = employeeDetailsPage;
    }
}
