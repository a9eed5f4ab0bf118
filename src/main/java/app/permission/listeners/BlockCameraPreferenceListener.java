package app.permission.listeners;

import androidx.preference.Preference;

public final class BlockCameraPreferenceListener implements Preference.OnPreferenceClickListener {
    public static final BlockCameraPreferenceListener instance = new BlockCameraPreferenceListener();

    /**
     * Returning true marks the click as handled, so no default preference action follows.
     */
    @Override
    public final boolean onPreferenceClick(Preference preference) {
        return true;
    }
}
