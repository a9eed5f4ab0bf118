/*
 * Click handler that reads the typed employee ID, rejects an empty entry with a short toast, and
 * otherwise stores it under the "empID" preference key and closes the activity.
 */
package app.permission.listeners;

import android.view.View;
import android.widget.Toast;

import com.zallaren.blockcamera.ui.EmployeeID;

import app.PrefsStore;

public final class EmployeeIdSaveListener implements View.OnClickListener {
    public final EmployeeID activity;

    @Override
    public final void onClick(View view) {
        EmployeeID employeeID = this.activity;
        String employeeId = employeeID.idInput.getText().toString();
        // Only the empty string is rejected; input made of spaces passes and is stored exactly as
        // typed.
        if (employeeId.isEmpty()) {
            Toast.makeText(employeeID, "Invalid Credentials...", Toast.LENGTH_SHORT).show();
            return;
        }
        PrefsStore.putString("empID", employeeId);
        employeeID.finish();
    }

    public EmployeeIdSaveListener(EmployeeID employeeID) {
        this.activity = employeeID;
    }
}
