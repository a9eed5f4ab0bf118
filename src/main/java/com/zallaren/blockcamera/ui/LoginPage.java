package com.zallaren.blockcamera.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.zallaren.camlock.R;

import app.permission.listeners.LoginClickListener;
import app.permission.listeners.ScanClickListener;

/**
 * Login screen: customer ID and password, or a scanned code that fills the customer ID.
 */
public class LoginPage extends AppCompatActivity {

    public EditText customerIdField;
    public EditText passwordField;
    /**
     * Not assigned in this class, so it stays null unless something else sets it.
     */
    public IntentIntegrator scanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_page);
        customerIdField = findViewById(R.id.customerIdField);
        passwordField = findViewById(R.id.passwordField);
        Button loginButton = findViewById(R.id.loginButton);
        loginButton.setOnClickListener(new LoginClickListener(this));
        Button scanButton = findViewById(R.id.scanButton);
        scanButton.setOnClickListener(new ScanClickListener(this));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // parseActivityResult returns null for results that are not the scanner's request, so
        // other results fall through. getContents is null when the scan was cancelled.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (result != null && result.getContents() != null) {
            // The scanned text replaces whatever was typed. The password field is left as it is.
            customerIdField.setText(result.getContents());
        }
    }
}
