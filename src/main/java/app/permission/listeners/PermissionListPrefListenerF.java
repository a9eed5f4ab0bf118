package app.permission.listeners;

import androidx.preference.Preference;

import com.zallaren.blockcamera.ui.SettingsPermissionList;

public final class PermissionListPrefListenerF implements Preference.OnPreferenceClickListener {
    public static final PermissionListPrefListenerF instance = new PermissionListPrefListenerF();

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        // reading the static field makes sure the fragment class is initialized
        int i = SettingsPermissionList.PermissionListFragment.INITIAL_VALUE;
        return true;
    }
}
