/*
 * Click handler that reads the typed employee name, rejects an empty entry with a short toast, and
 * otherwise stores it under the "empName" preference key and closes the activity.
 */
package app.permission.listeners;

import android.view.View;
import android.widget.Toast;

import com.zallaren.blockcamera.ui.EmployeeName;

import app.PrefsStore;

public final class EmployeeNameSaveListener implements View.OnClickListener {
    public final EmployeeName activity;

    @Override
    public final void onClick(View view) {
        EmployeeName employeeName = this.activity;
        String name = employeeName.nameInput.getText().toString();
        // Only the empty string is rejected; a name of spaces passes and is stored exactly as
        // typed.
        if (name.isEmpty()) {
            Toast.makeText(employeeName, "Invalid Credentials...", Toast.LENGTH_SHORT).show();
            return;
        }
        PrefsStore.putString("empName", name);
        employeeName.finish();
    }

    public EmployeeNameSaveListener(EmployeeName employeeName) {
        this.activity = employeeName;
    }
}
