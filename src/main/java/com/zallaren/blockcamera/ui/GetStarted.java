package com.zallaren.blockcamera.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.zallaren.camlock.R;

import app.PrefsStore;
import app.permission.listeners.ShowEulaClickListener;

/**
 * First onboarding step: the button shows the terms of use. Once they are accepted, onResume moves
 * on to the permission checklist.
 */
public class GetStarted extends AppCompatActivity {

    public AlertDialog acceptDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.get_started);
        Button getStartedButton = findViewById(R.id.getStartedButton);
        getStartedButton.setOnClickListener(new ShowEulaClickListener(this));
    }

    @Override
    public void onResume() {
        super.onResume();
        // This is checked on every resume, so once the terms are accepted any later launch goes
        // straight to the checklist. finish keeps Back from returning here.
        if (PrefsStore.getBoolean("iseula_accepted", false)) {
            startActivity(new Intent(this, PermissionCheckList.class));
            finish();
        }
    }
}
