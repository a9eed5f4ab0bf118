package app.permission.listeners;

import androidx.preference.Preference;

public final class DisableMultiuserPreferenceListener implements Preference.OnPreferenceClickListener {
    public static final DisableMultiuserPreferenceListener instance = new DisableMultiuserPreferenceListener();

    /**
     * Returning true consumes the click, so no default preference behaviour runs afterwards.
     */
    @Override
    public final boolean onPreferenceClick(Preference preference) {
        return true;
    }
}
