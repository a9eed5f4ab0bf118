/*
 * Click handler that forwards a view click to the settings permission list's onBackPressed, so the
 * view acts like the system back key.
 */
package app.permission.listeners;

import android.view.View;

import com.zallaren.blockcamera.ui.SettingsPermissionList;

public final class BackPressedClickListener implements View.OnClickListener {
    public final SettingsPermissionList activity;

    @Override
    public final void onClick(View view) {
        this.activity.onBackPressed();
    }

    public BackPressedClickListener(SettingsPermissionList activity) {
        this.activity = activity;
    }
}
