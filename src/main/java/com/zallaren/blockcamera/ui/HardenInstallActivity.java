package com.zallaren.blockcamera.ui;

import android.os.Bundle;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.zallaren.camlock.R;

import app.permission.listeners.HardenInstallCloseListener;

/**
 * Shown after a blocked settings or installer screen was left; the close button finishes it.
 */
public class HardenInstallActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_harden_install);
        Button closeButton = findViewById(R.id.hardenInstallClose);
        // This screen has no other control. Leaving it depends on this listener.
        closeButton.setOnClickListener(new HardenInstallCloseListener(this));
    }
}
