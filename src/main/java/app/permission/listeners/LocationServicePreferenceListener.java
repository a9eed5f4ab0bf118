package app.permission.listeners;

import androidx.preference.Preference;

public final class LocationServicePreferenceListener implements Preference.OnPreferenceClickListener {
    public static final LocationServicePreferenceListener instance = new LocationServicePreferenceListener();

    /**
     * Returning true consumes the click, so the preference skips its default click behaviour.
     */
    @Override
    public final boolean onPreferenceClick(Preference preference) {
        return true;
    }
}
