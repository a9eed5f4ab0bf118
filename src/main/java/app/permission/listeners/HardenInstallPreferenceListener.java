package app.permission.listeners;

import androidx.preference.Preference;

public final class HardenInstallPreferenceListener implements Preference.OnPreferenceClickListener {
    public static final HardenInstallPreferenceListener instance = new HardenInstallPreferenceListener();

    /**
     * Returning true marks the click as handled, so no default preference action runs.
     */
    @Override
    public final boolean onPreferenceClick(Preference preference) {
        return true;
    }
}
