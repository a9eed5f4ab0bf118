package com.zallaren.blockcamera.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.zallaren.camlock.R;

import app.AppUtils;
import app.permission.listeners.EmployeeDetailsBackListener;
import app.permission.listeners.EmployeeInvalidCredentialsRunnable;
import app.permission.listeners.SaveEmployeeDetailsListener;

/**
 * Last onboarding step: employee name and ID. The ID must not be blank.
 */
public class EmployeeDetailsPage extends AppCompatActivity {

    public EditText nameInput;
    public EditText idInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.employee_details_page);
        nameInput = findViewById(R.id.nameInput);
        idInput = findViewById(R.id.idInput);
        Button saveButton = findViewById(R.id.saveButton);
        saveButton.setOnClickListener(new SaveEmployeeDetailsListener(this));
        Button backButton = findViewById(R.id.backButton);
        backButton.setOnClickListener(new EmployeeDetailsBackListener(this));
    }

    /**
     * Returns false for a blank id and posts the invalid-credentials runnable to the calling
     * thread's looper, so it runs after the current click handling returns. The calling thread
     * therefore needs a Looper. Only the id is checked here; the name may be blank.
     */
    public boolean checkNotEmpty(String id) {
        if (AppUtils.isBlank(id)) {
            new Handler(Looper.myLooper()).post(new EmployeeInvalidCredentialsRunnable(this));
            return false;
        }
        return true;
    }
}
