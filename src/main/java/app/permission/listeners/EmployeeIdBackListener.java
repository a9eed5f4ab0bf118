/*
 * Click handler that routes a tap to the employee ID activity's back-press handling, matching the
 * system back key.
 */
package app.permission.listeners;

import android.view.View;

import com.zallaren.blockcamera.ui.EmployeeID;

public final class EmployeeIdBackListener implements View.OnClickListener {
    public final EmployeeID activity;

    @Override
    public final void onClick(View view) {
        this.activity.onBackPressed();
    }

    public EmployeeIdBackListener(EmployeeID employeeID) {
        this.activity = employeeID;
    }
}
