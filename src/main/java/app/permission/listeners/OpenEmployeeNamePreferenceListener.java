/*
 * Preference click handler in the settings fragment that opens the employee name activity, using
 * the stored view's context for the explicit intent.
 */
package app.permission.listeners;

import android.content.Intent;
import android.view.View;

import androidx.preference.Preference;

import com.zallaren.blockcamera.ui.EmployeeName;
import com.zallaren.blockcamera.ui.SettingsActivity;

import java.util.Objects;

public final class OpenEmployeeNamePreferenceListener implements Preference.OnPreferenceClickListener {
    public final SettingsActivity.SettingsFragment host;
    public final View view;

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        Objects.requireNonNull(this.host);
        this.host.startActivity(new Intent(this.view.getContext(), EmployeeName.class));
        // False reports the click as not handled, so the preference may still apply its default
        // handling after this launch.
        return false;
    }

    public OpenEmployeeNamePreferenceListener(SettingsActivity.SettingsFragment settingsFragment, View view) {
        this.host = settingsFragment;
        this.view = view;
    }
}
