package app.permission.listeners;

import androidx.preference.Preference;

public final class ModifySystemPreferenceListener implements Preference.OnPreferenceClickListener {
    public static final ModifySystemPreferenceListener instance = new ModifySystemPreferenceListener();

    /**
     * Returning true marks the click handled, so no default preference action runs.
     */
    @Override
    public final boolean onPreferenceClick(Preference preference) {
        return true;
    }
}
