package com.zallaren.blockcamera.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.preference.Preference;

import c.b.c.g_2;
import c.k.b.c0;
import c.k.b.k0;
import c.o.f_2;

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

/**
 * Settings screen. isForeground is true from create or resume until pause or stop, and other code
 * can read it statically.
 */
public class SettingsActivity extends g_2 {
    public static boolean isForeground = false;
    /**
     * Preference fragment that shows the stored employee, account, device status and id values and
     * links to the other screens.
     */
    public static class SettingsFragment extends f_2 {
        public static final int INITIAL_VALUE = 0;
        public Preference employeeNamePreference;
        public Preference employeeIdPreference;

        @Override
        public void E0( Bundle savedInstanceState, String rootKey) {

            G0(R.xml.camlock_settings, rootKey);

        }


        /**
         * d0 refreshes the employee name and id each time it runs, so edits made elsewhere appear
         * on return.
         */
        @Override
        public void d0() {

            G = true;

            String employeeName = PrefsStore.getEmpName(BlockCamApplication.appContext);
            String employeeId = PrefsStore.getEmpId(BlockCamApplication.appContext);

            if(employeeNamePreference != null) {
                // This is a reference comparison, not equals, so an equal but different string
                // object is still written again. That costs a redundant update, never a missed
                // one.
                if (employeeNamePreference.l() != employeeName)
                    employeeNamePreference.K(employeeName);
            }
            if(employeeIdPreference != null) {
                if (employeeIdPreference.l() != employeeId)
                    employeeIdPreference.K(employeeId);
            }
        }

        @Override
        public void h0(View view, Bundle savedInstanceState) {

            super.h0(view, savedInstanceState);

            // Every lookup can return null if the key is missing from camlock_settings, so each
            // preference is set up only when found.
            employeeNamePreference = b("employeeNamePreference");

            if (employeeNamePreference != null) {
                employeeNamePreference.K(PrefsStore.getEmpName(BlockCamApplication.appContext));
                employeeNamePreference.i = new OpenEmployeeNamePreferenceListener(this, view);
            }

            employeeIdPreference = b("employeeIDPreference");

            if (employeeIdPreference != null) {
                employeeIdPreference.K(PrefsStore.getEmpId(BlockCamApplication.appContext));
                employeeIdPreference.i = new OpenEmployeeIdPreferenceListener(this, view);
            }

            Preference accountIDPreference = b("accountIDPreference");

            if (accountIDPreference != null) {
                accountIDPreference.K(PrefsStore.getCustomerId(BlockCamApplication.appContext));
                accountIDPreference.i = AccountIdPreferenceListener.INSTANCE;
            }

            Preference deviceStatusPreference = b("deviceStatusPreference");

            if (deviceStatusPreference != null) {
                // Status is read once when the view is created and is not updated while the screen
                // stays open.
                deviceStatusPreference.K(PrefsStore.isConnected(BlockCamApplication.appContext) ? "Online" : "Offline");
                deviceStatusPreference.i = DeviceStatusPreferenceListener.INSTANCE;
            }

            Preference guidPreference = b("guidPreference");

            if (guidPreference != null) {
                guidPreference.K(PrefsStore.getThingId(BlockCamApplication.appContext));
                guidPreference.i = GuidPreferenceListener.INSTANCE;
            }

            Preference permissionListPreference = b("permissionChecklistPreference");

            if (permissionListPreference != null) {
                permissionListPreference.i = new OpenPermissionListPreferenceListener(this, view);
            }

            Preference camlockPropertiesPreference = b("propertiesPreference");

            if (camlockPropertiesPreference != null) {
                camlockPropertiesPreference.i = new OpenCamlockPropertiesPreferenceListener(this, view);
            }

            Preference aboutUsPreference = b("aboutCamlockPreference");

            if (aboutUsPreference != null) {
                aboutUsPreference.i = new OpenAboutPreferenceListener(this, view);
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

        mainButton.setVisibility(View.GONE);
        Objects.requireNonNull(s()).e();

        // The fragment is added only on first creation. After recreation, the fragment manager
        // restores the existing one, and adding another would stack a duplicate.
        if (savedInstanceState == null) {
            c0 fragmentManager = n();
            k0 transaction = new c.k.b.a(fragmentManager);
            transaction.e(R.id.fragment_container, new SettingsFragment());
            transaction.c();
        }

        toolbarBackButton.setOnClickListener(new SettingsBackListener(this));

    }

    public void onStop() {
        super.onStop();
        isForeground = false;
    }

    public void onRestart() {
        super.onRestart();
        isForeground = true;
    }

    public void onResume() {
        super.onResume();
        isForeground = true;
    }

    public void onPause() {
        super.onPause();
        isForeground = false;
    }

}
