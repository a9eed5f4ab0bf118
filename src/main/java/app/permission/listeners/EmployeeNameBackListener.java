/*
 * Click handler that sends a tap to the employee name activity's back-press handling, as the
 * system back key would.
 */
package app.permission.listeners;

import android.view.View;

import com.zallaren.blockcamera.ui.EmployeeName;

public final class EmployeeNameBackListener implements View.OnClickListener {
    public final EmployeeName activity;

    @Override
    public final void onClick(View view) {
        this.activity.onBackPressed();
    }

    public EmployeeNameBackListener(EmployeeName employeeName) {
        this.activity = employeeName;
    }
}
