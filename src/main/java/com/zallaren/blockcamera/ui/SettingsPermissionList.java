package com.zallaren.blockcamera.ui;

import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.preference.Preference;

import c.b.c.g_2;
import c.k.b.c0;
import c.k.b.k0;
import c.o.f_2;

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

/**
 * Settings version of the permission checklist, built from preferences instead of cards.
 */
public class SettingsPermissionList extends g_2 {


    public static class PermissionListFragment extends f_2 {

        public static final int INITIAL_VALUE = 0;

        @Override
        public void E0(Bundle savedInstanceState, String rootKey) {

            G0(R.xml.permissions_checklist, rootKey);

        }

        /**
         * A summary is set to "Granted" only when the condition holds. Otherwise the summary from
         * the preference XML stays.
         */
        @Override
        public void h0(View view, Bundle savedInstanceState) {

            super.h0(view, savedInstanceState);

            // States are read once in h0, so a setting changed in system screens shows only after
            // this view is created again.
            Preference runtimePermissionPreference = this.b("runtimePermissionPreference");

            if (runtimePermissionPreference != null) {
                if (AppUtils.hasRequiredPermissions(BlockCamApplication.appContext)) {
                    runtimePermissionPreference.K("Granted");
                }
                runtimePermissionPreference.i = RuntimePermissionPreferenceListener.INSTANCE;
            }

            Preference bgLocationPreference = this.b("bgLocationPreference");

            if (bgLocationPreference != null) {
                if (AppUtils.hasBackgroundLocationPermission(BlockCamApplication.appContext)) {
                    bgLocationPreference.K("Granted");
                }
                bgLocationPreference.i = PreferenceClickListener.INSTANCE;
            }

            Preference accessibilityPreference = this.b("accessibilityPreference");

            if (accessibilityPreference != null) {
                if (AppUtils.isAccessibilityServiceEnabled(BlockCamApplication.appContext, WindowChangeEvents.class)) {
                    accessibilityPreference.K("Granted");
                }
                accessibilityPreference.i = AccessibilityPreferenceListener.INSTANCE;
            }

            Preference overlayPreference = this.b("overlayPreference");

            if (overlayPreference != null) {
                if (Settings.canDrawOverlays(BlockCamApplication.appContext)) {
                    overlayPreference.K("Granted");
                }
                overlayPreference.i = OverlayPreferenceListener.INSTANCE;
            }

            Preference modifySystemPreference = this.b("modifySystemPreference");

            if (modifySystemPreference != null) {
                if (Settings.System.canWrite(BlockCamApplication.appContext)) {
                    modifySystemPreference.K("Granted");
                }
                modifySystemPreference.i = ModifySystemPreferenceListener.INSTANCE;
            }

            Preference disableMultiuserPreference = this.b("disableMultiuserPreference");

            if (disableMultiuserPreference != null) {
                // For multi user, "Granted" means the user switcher is off.
                if (!AppUtils.isUserSwitcherEnabled(BlockCamApplication.appContext)) {
                    disableMultiuserPreference.K("Granted");
                }
                disableMultiuserPreference.i = DisableMultiuserPreferenceListener.INSTANCE;
            }

            Preference locationSettingsPreference = this.b("locationServicePreference");

            if (locationSettingsPreference != null) {
                if (AppUtils.isLocationEnabled(BlockCamApplication.appContext)) {
                    locationSettingsPreference.K("Granted");
                }
                locationSettingsPreference.i = LocationServicePreferenceListener.INSTANCE;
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

        activityTitle.setText(R.string.permissionchecklistTitle);
        Objects.requireNonNull(s()).e();

        // On recreation the restored fragment is reused; adding a new one would duplicate it.
        if (savedInstanceState == null) {
            c0 fragmentManager = n();
            k0 transaction = new c.k.b.a(fragmentManager);
            transaction.e(R.id.fragment_container, new PermissionListFragment());
            transaction.c();
        }

        toolbarBackButton.setOnClickListener(new PermissionListBackListener(SettingsPermissionList.this));
        // The done button and the toolbar back button each leave this screen through their own
        // listener.
        mainButton.setOnClickListener(new BackPressedClickListener(SettingsPermissionList.this));
    }
}
