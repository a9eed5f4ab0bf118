package app.permission.listeners;

import androidx.preference.Preference;

import com.zallaren.blockcamera.ui.SettingsPermissionList;

/**
 * Stateless, so one shared instance serves every preference that uses it.
 */
public final class PreferenceClickListener implements Preference.OnPreferenceClickListener {
    public static final PreferenceClickListener instance = new PreferenceClickListener();

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        // Only reads the value; the click is always reported as handled.
        int finalValue = SettingsPermissionList.PermissionListFragment.INITIAL_VALUE;
        return true;
    }

}
