/*
 * Click handler that forwards a tap to the settings activity's back-press handling, behaving like
 * the system back key.
 */
package app.permission.listeners;

import android.view.View;

import com.zallaren.blockcamera.ui.SettingsActivity;

public final class SettingsBackListener implements View.OnClickListener {
    public final SettingsActivity activity;

    @Override
    public final void onClick(View view) {
        this.activity.onBackPressed();
    }

    public SettingsBackListener(SettingsActivity settingsActivity) {
        this.activity = settingsActivity;
    }
}
