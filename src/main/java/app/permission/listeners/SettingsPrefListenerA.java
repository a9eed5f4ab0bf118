package app.permission.listeners;

import androidx.preference.Preference;

import com.zallaren.blockcamera.ui.SettingsActivity;

public final class SettingsPrefListenerA implements Preference.OnPreferenceClickListener {
    public static final SettingsPrefListenerA instance = new SettingsPrefListenerA();

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        // reading the static field makes sure the fragment class is initialized
        int i = SettingsActivity.SettingsFragment.INITIAL_VALUE;
        return true;
    }
}
