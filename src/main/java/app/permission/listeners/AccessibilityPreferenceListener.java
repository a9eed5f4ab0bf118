package app.permission.listeners;

import androidx.preference.Preference;

public final class AccessibilityPreferenceListener implements Preference.OnPreferenceClickListener {
    public static final AccessibilityPreferenceListener instance = new AccessibilityPreferenceListener();

    /**
     * Returning true marks the click as handled, so the preference runs no default click action.
     */
    @Override
    public final boolean onPreferenceClick(Preference preference) {
        return true;
    }
}
