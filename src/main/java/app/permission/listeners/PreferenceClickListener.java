/*
 * Single shared, stateless preference click handler that reports every click as consumed, so the
 * preference's own click handling, such as firing its intent, does not run.
 */
package app.permission.listeners;

import androidx.preference.Preference;

public final class PreferenceClickListener implements Preference.OnPreferenceClickListener {
    public static final PreferenceClickListener instance = new PreferenceClickListener();

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        // The click is always reported as handled.
        return true;
    }

}
