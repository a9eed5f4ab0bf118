/*
 * Click handler that forwards a tap to the employee details page's back-press handling, so the
 * control behaves the same as pressing the system back key.
 */
package app.permission.listeners;

import android.view.View;

import com.zallaren.blockcamera.ui.EmployeeDetailsPage;

public final class EmployeeDetailsBackListener implements View.OnClickListener {
    public final EmployeeDetailsPage activity;

    @Override
    public final void onClick(View view) {
        this.activity.onBackPressed();
    }

    public EmployeeDetailsBackListener(EmployeeDetailsPage employeeDetailsPage) {
        this.activity = employeeDetailsPage;
    }
}
