package app.permission.listeners;

import androidx.preference.Preference;

public final class OverlayPreferenceListener implements Preference.OnPreferenceClickListener {
    public static final OverlayPreferenceListener instance = new OverlayPreferenceListener();

    /**
     * Returning true consumes the click, and no further handling follows.
     */
    @Override
    public final boolean onPreferenceClick(Preference preference) {
        return true;
    }
}
