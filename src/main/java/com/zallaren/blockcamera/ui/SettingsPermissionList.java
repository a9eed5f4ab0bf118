/*
 * Lists the permission checklist as preferences inside the shared preference_activity layout,
 * running the same seven checks as PermissionCheckList's onResume. PermissionListFragment inflates
 * permissions_checklist, writes a Granted summary on each item whose check passes and attaches a
 * shared listener instance to each. The activity titles the screen, hides the action bar, adds the
 * fragment and wires the toolbar back button and the done button.
 */
package com.zallaren.blockcamera.ui;

import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.preference.Preference;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceFragmentCompat;

import com.zallaren.blockcamera.BlockCamApplication;
import com.zallaren.blockcamera.accessibility.WindowChangeEvents;
import com.zallaren.camlock.R;

import app.AppUtils;
import app.permission.listeners.PermissionListBackListener;
import app.permission.listeners.AccessibilityPreferenceListener;
import app.permission.listeners.ModifySystemPreferenceListener;
import app.permission.listeners.OverlayPreferenceListener;
import app.permission.listeners.LocationServicePreferenceListener;
import app.permission.listeners.DisableMultiuserPreferenceListener;
import app.permission.listeners.RuntimePermissionPreferenceListener;
import app.permission.listeners.PreferenceClickListener;
import app.permission.listeners.BackPressedClickListener;

import java.util.Objects;

public class SettingsPermissionList extends AppCompatActivity {


    public static class PermissionListFragment extends PreferenceFragmentCompat {

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

            setPreferencesFromResource(R.xml.permissions_checklist, rootKey);

        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {

            super.onViewCreated(view, savedInstanceState);

            // States are read once in onViewCreated, so a setting changed in system screens shows only after
            // this view is created again.
            Preference runtimePermissionPreference = this.findPreference("runtimePermissionPreference");

            // If a check fails the summary stays as permissions_checklist gives it; a Granted set
            // here is never cleared within this view.
            if (runtimePermissionPreference != null) {
                if (AppUtils.hasRequiredPermissions(BlockCamApplication.appContext)) {
                    runtimePermissionPreference.setSummary("Granted");
                }
                // Listeners here are shared static instances, so they get no reference to this
                // fragment or its view.
                runtimePermissionPreference.setOnPreferenceClickListener(RuntimePermissionPreferenceListener.instance);
            }

            Preference bgLocationPreference = this.findPreference("bgLocationPreference");

            if (bgLocationPreference != null) {
                if (AppUtils.hasBackgroundLocationPermission(BlockCamApplication.appContext)) {
                    bgLocationPreference.setSummary("Granted");
                }
                // Background location uses the generic PreferenceClickListener instance rather
                // than a listener class of its own like the other items.
                bgLocationPreference.setOnPreferenceClickListener(PreferenceClickListener.instance);
            }

            Preference accessibilityPreference = this.findPreference("accessibilityPreference");

            if (accessibilityPreference != null) {
                if (AppUtils.isAccessibilityServiceEnabled(BlockCamApplication.appContext, WindowChangeEvents.class)) {
                    accessibilityPreference.setSummary("Granted");
                }
                accessibilityPreference.setOnPreferenceClickListener(AccessibilityPreferenceListener.instance);
            }

            Preference overlayPreference = this.findPreference("overlayPreference");

            if (overlayPreference != null) {
                // Overlay and write-settings states are read from the application context, the
                // same calls the card screen uses when enabling continue.
                if (Settings.canDrawOverlays(BlockCamApplication.appContext)) {
                    overlayPreference.setSummary("Granted");
                }
                overlayPreference.setOnPreferenceClickListener(OverlayPreferenceListener.instance);
            }

            Preference modifySystemPreference = this.findPreference("modifySystemPreference");

            if (modifySystemPreference != null) {
                if (Settings.System.canWrite(BlockCamApplication.appContext)) {
                    modifySystemPreference.setSummary("Granted");
                }
                modifySystemPreference.setOnPreferenceClickListener(ModifySystemPreferenceListener.instance);
            }

            Preference disableMultiuserPreference = this.findPreference("disableMultiuserPreference");

            if (disableMultiuserPreference != null) {
                // Reverse sense, as on the card screen: this item reads Granted when the user
                // switcher is off.
                if (!AppUtils.isUserSwitcherEnabled(BlockCamApplication.appContext)) {
                    disableMultiuserPreference.setSummary("Granted");
                }
                disableMultiuserPreference.setOnPreferenceClickListener(DisableMultiuserPreferenceListener.instance);
            }

            Preference locationSettingsPreference = this.findPreference("locationServicePreference");

            if (locationSettingsPreference != null) {
                if (AppUtils.isLocationEnabled(BlockCamApplication.appContext)) {
                    locationSettingsPreference.setSummary("Granted");
                }
                locationSettingsPreference.setOnPreferenceClickListener(LocationServicePreferenceListener.instance);
            }


        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.preference_activity);

        TextView activityTitle = findViewById(R.id.activity_title);
        Button mainButton = findViewById(R.id.main_done_button);
        ImageView toolbarBackButton = findViewById(R.id.toolbar_back_button);

        // The title goes into the layout's own title view because the action bar is hidden just
        // below.
        activityTitle.setText(R.string.permissionchecklistTitle);
        Objects.requireNonNull(getSupportActionBar()).hide();

        // Only on a fresh start; on recreation the FragmentManager restores the existing
        // PermissionListFragment.
        if (savedInstanceState == null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.fragment_container, new PermissionListFragment());
            transaction.commit();
        }

        toolbarBackButton.setOnClickListener(new PermissionListBackListener(SettingsPermissionList.this));
        // Unlike SettingsActivity, the done button stays visible here and is wired to
        // BackPressedClickListener, alongside the toolbar back button's own listener.
        mainButton.setOnClickListener(new BackPressedClickListener(SettingsPermissionList.this));
    }
}
