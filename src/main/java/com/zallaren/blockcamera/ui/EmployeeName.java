package com.zallaren.blockcamera.ui;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.zallaren.camlock.R;

import app.permission.listeners.EmployeeNameBackListener;
import app.permission.listeners.EmployeeNameSaveListener;

import java.util.Objects;

/**
 * Edit screen for the employee name shown in the settings.
 */
public class EmployeeName extends AppCompatActivity {
    /**
     * Public and assigned in onCreate, so it is null until onCreate has run.
     */
    public EditText nameInput;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.employee_name);

        nameInput = findViewById(R.id.employee_name_input);
        Button saveButton = findViewById(R.id.employee_name_save);
        ImageView backButton = findViewById(R.id.employee_name_back);

        // A theme without an action bar fails here with a NullPointerException at creation instead
        // of carrying on.
        Objects.requireNonNull(getSupportActionBar()).hide();

        saveButton.setOnClickListener(new EmployeeNameSaveListener(EmployeeName.this));
        // The back control is an ImageView. Any view can take a click listener.
        backButton.setOnClickListener(new EmployeeNameBackListener(EmployeeName.this));
    }
}
