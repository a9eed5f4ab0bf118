/*
 * Builds the settings screen: the activity inflates preference_activity, hides its done button and
 * action bar, and places a SettingsFragment in fragment_container. The fragment loads
 * camlock_settings, shows employee name and id, account id, online state and the thing id from
 * PrefsStore as summaries, and hands taps to listener objects. Employee name and id are refreshed
 * on every resume; the rest are set once per view. The static isForeground flag follows the
 * activity's lifecycle callbacks.
 */
package com.zallaren.blockcamera.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.preference.Preference;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceFragmentCompat;

import com.zallaren.blockcamera.BlockCamApplication;
import com.zallaren.camlock.R;

import app.PrefsStore;
import app.permission.listeners.SettingsBackListener;
import app.permission.listeners.OpenEmployeeNamePreferenceListener;
import app.permission.listeners.OpenEmployeeIdPreferenceListener;
import app.permission.listeners.DeviceStatusPreferenceListener;
import app.permission.listeners.AccountIdPreferenceListener;
import app.permission.listeners.GuidPreferenceListener;
import app.permission.listeners.OpenPermissionListPreferenceListener;
import app.permission.listeners.OpenCamlockPropertiesPreferenceListener;
import app.permission.listeners.OpenAboutPreferenceListener;

import java.util.Objects;

public class SettingsActivity extends AppCompatActivity {
    /**
     * Static, so it reflects whichever instance ran a lifecycle callback last. True from onCreate,
     * onRestart or onResume until the next onPause or onStop.
     */
    public static boolean isForeground = false;
    public static class SettingsFragment extends PreferenceFragmentCompat {
        /**
         * Kept as fields, unlike the other preferences, so onResume can refresh their summaries;
         * null until onViewCreated finds them, and stays null if the XML lacks the key.
         */
        public Preference employeeNamePreference;
        public Preference employeeIdPreference;

        @Override
        public void onCreatePreferences( Bundle savedInstanceState, String rootKey) {

            setPreferencesFromResource(R.xml.camlock_settings, rootKey);

        }


        /**
         * onResume refreshes the employee name and id each time it runs, so edits made elsewhere appear
         * on return.
         */
        @Override
        public void onResume() {

            super.onResume();

            // On first display onResume follows onViewCreated, so the fields are already set by
            // then; later runs pick up values changed while the fragment was in the background.
            String employeeName = PrefsStore.getEmpName(BlockCamApplication.appContext);
            String employeeId = PrefsStore.getEmpId(BlockCamApplication.appContext);

            if(employeeNamePreference != null) {
                // The != compares object identity, not text, so setSummary is skipped only when
                // getSummary hands back the very same object.
                if (employeeNamePreference.getSummary() != employeeName)
                    employeeNamePreference.setSummary(employeeName);
            }
            if(employeeIdPreference != null) {
                if (employeeIdPreference.getSummary() != employeeId)
                    employeeIdPreference.setSummary(employeeId);
            }
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {

            super.onViewCreated(view, savedInstanceState);

            // findPreference returns null when camlock_settings has no such key, so each item is
            // guarded and a missing one is simply skipped.
            employeeNamePreference = findPreference("employeeNamePreference");

            if (employeeNamePreference != null) {
                employeeNamePreference.setSummary(PrefsStore.getEmpName(BlockCamApplication.appContext));
                // Name and id listeners are built with this fragment and its root view; account,
                // status and thing id use shared static instances.
                employeeNamePreference.setOnPreferenceClickListener(new OpenEmployeeNamePreferenceListener(this, view));
            }

            employeeIdPreference = findPreference("employeeIDPreference");

            if (employeeIdPreference != null) {
                employeeIdPreference.setSummary(PrefsStore.getEmpId(BlockCamApplication.appContext));
                employeeIdPreference.setOnPreferenceClickListener(new OpenEmployeeIdPreferenceListener(this, view));
            }

            Preference accountIDPreference = findPreference("accountIDPreference");

            if (accountIDPreference != null) {
                accountIDPreference.setSummary(PrefsStore.getCustomerId(BlockCamApplication.appContext));
                accountIDPreference.setOnPreferenceClickListener(AccountIdPreferenceListener.instance);
            }

            Preference deviceStatusPreference = findPreference("deviceStatusPreference");

            if (deviceStatusPreference != null) {
                // Read once per view creation; onResume doesn't refresh it, so the status stays as
                // it was when the screen opened.
                deviceStatusPreference.setSummary(PrefsStore.isConnected(BlockCamApplication.appContext) ? "Online" : "Offline");
                deviceStatusPreference.setOnPreferenceClickListener(DeviceStatusPreferenceListener.instance);
            }

            Preference guidPreference = findPreference("guidPreference");

            if (guidPreference != null) {
                guidPreference.setSummary(PrefsStore.getThingId(BlockCamApplication.appContext));
                guidPreference.setOnPreferenceClickListener(GuidPreferenceListener.instance);
            }

            Preference permissionListPreference = findPreference("permissionChecklistPreference");

            if (permissionListPreference != null) {
                permissionListPreference.setOnPreferenceClickListener(new OpenPermissionListPreferenceListener(this, view));
            }

            Preference camlockPropertiesPreference = findPreference("propertiesPreference");

            if (camlockPropertiesPreference != null) {
                camlockPropertiesPreference.setOnPreferenceClickListener(new OpenCamlockPropertiesPreferenceListener(this, view));
            }

            Preference aboutUsPreference = findPreference("aboutCamlockPreference");

            if (aboutUsPreference != null) {
                aboutUsPreference.setOnPreferenceClickListener(new OpenAboutPreferenceListener(this, view));
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isForeground = true;
        setContentView(R.layout.preference_activity);

        Button mainButton = findViewById(R.id.main_done_button);
        ImageView toolbarBackButton = findViewById(R.id.toolbar_back_button);

        // The layout's done button isn't used on this screen, and the action bar is hidden,
        // leaving the layout's own back button; requireNonNull fails at once if there is no action
        // bar.
        mainButton.setVisibility(View.GONE);
        Objects.requireNonNull(getSupportActionBar()).hide();

        // On recreation the FragmentManager restores the existing SettingsFragment itself, so a
        // new one is added only on a fresh start; otherwise the restored one would be replaced.
        if (savedInstanceState == null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.fragment_container, new SettingsFragment());
            transaction.commit();
        }

        toolbarBackButton.setOnClickListener(new SettingsBackListener(this));

    }

    public void onStop() {
        super.onStop();
        isForeground = false;
    }

    /**
     * onRestart comes before onStart and onResume after a stop, so the flag turns true slightly
     * before the screen resumes.
     */
    public void onRestart() {
        super.onRestart();
        isForeground = true;
    }

    public void onResume() {
        super.onResume();
        isForeground = true;
    }

    /**
     * Clearing in onPause as well as onStop makes the flag false as soon as the screen loses the
     * foreground.
     */
    public void onPause() {
        super.onPause();
        isForeground = false;
    }

}
