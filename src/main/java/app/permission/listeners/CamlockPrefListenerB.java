package app.permission.listeners;

import androidx.preference.Preference;

import com.zallaren.blockcamera.ui.CamlockProperties;

public final class CamlockPrefListenerB implements Preference.OnPreferenceClickListener {
    public static final CamlockPrefListenerB instance = new CamlockPrefListenerB();

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        // reading the static field makes sure the fragment class is initialized
        int i = CamlockProperties.PropertiesFragment.MODE_DEFAULT;
        return true;
    }
}
