/*
 * Save handler on the employee details page. The ID must pass the page's checkNotEmpty gate. Then
 * the name and ID go to preferences, and the main activity replaces this page.
 */
package app.permission.listeners;

import android.content.Intent;
import android.view.View;

import com.zallaren.blockcamera.MainActivity;
import com.zallaren.blockcamera.ui.EmployeeDetailsPage;

import app.AppUtils;
import app.PrefsStore;
import app.log.AppLogger;

public final class SaveEmployeeDetailsListener implements View.OnClickListener {
    public final EmployeeDetailsPage activity;

    @Override
    public final void onClick(View view) {
        EmployeeDetailsPage employeeDetailsPage = this.activity;
        String name = employeeDetailsPage.nameInput.getText().toString();
        String employeeId = employeeDetailsPage.idInput.getText().toString();
        // Only the ID is gated; when checkNotEmpty returns false, nothing is saved and no activity
        // is launched.
        if (employeeDetailsPage.checkNotEmpty(employeeId)) {
            try {
                // When AppUtils.isBlank reports the name blank, an empty string is stored instead,
                // so the empName key is written on every successful save.
                PrefsStore.putString("empName", AppUtils.isBlank(name) ? "" : name);
                PrefsStore.putString("empID", employeeId);
                Intent intent = new Intent(employeeDetailsPage, MainActivity.class);
                // CLEAR_TOP removes activities above an existing main activity in the task, and
                // the finish call below then removes this page as well.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                employeeDetailsPage.startActivity(intent);
                employeeDetailsPage.finish();
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }
    }

    public SaveEmployeeDetailsListener(EmployeeDetailsPage employeeDetailsPage) {
        this.activity = employeeDetailsPage;
    }
}
