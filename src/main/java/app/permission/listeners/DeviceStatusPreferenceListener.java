package app.permission.listeners;

import androidx.preference.Preference;

public final class DeviceStatusPreferenceListener implements Preference.OnPreferenceClickListener {
    public static final DeviceStatusPreferenceListener instance = new DeviceStatusPreferenceListener();

    /**
     * Returning true marks the click as handled, so the preference runs no default action.
     */
    @Override
    public final boolean onPreferenceClick(Preference preference) {
        return true;
    }
}
