package app.permission.listeners;

import androidx.preference.Preference;

public final class GuidPreferenceListener implements Preference.OnPreferenceClickListener {
    public static final GuidPreferenceListener instance = new GuidPreferenceListener();

    /**
     * Returning true consumes the click, and the preference does nothing more.
     */
    @Override
    public final boolean onPreferenceClick(Preference preference) {
        return true;
    }
}
