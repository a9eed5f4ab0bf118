package app.permission.listeners;

import androidx.preference.Preference;

public final class AccountIdPreferenceListener implements Preference.OnPreferenceClickListener {
    public static final AccountIdPreferenceListener instance = new AccountIdPreferenceListener();

    /**
     * Returning true consumes the click, and the preference does nothing further.
     */
    @Override
    public final boolean onPreferenceClick(Preference preference) {
        return true;
    }
}
