package app.permission.listeners;

import androidx.preference.Preference;

public final class RuntimePermissionPreferenceListener implements Preference.OnPreferenceClickListener {
    public static final RuntimePermissionPreferenceListener instance = new RuntimePermissionPreferenceListener();

    /**
     * Returning true marks the click as handled, so the preference takes no default action.
     */
    @Override
    public final boolean onPreferenceClick(Preference preference) {
        return true;
    }
}
