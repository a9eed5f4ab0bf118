package com.zallaren.blockcamera.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.zallaren.blockcamera.BlockCamApplication;
import com.zallaren.camlock.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import app.PrefsStore;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Looks the preference up in the fragment held in fragment_container. The result is null for
     * an unknown key.
     */
    private static Preference pref(AppCompatActivity activity, String key) {
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat)
                activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        return fragment.findPreference(key);
    }

    /**
     * Clicks the preference and returns the started activity's class, or null when nothing
     * started. Only explicit intents are expected here.
     */
    private static String opened(Activity activity, Preference preference) {
        preference.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    @Test
    public void settingsShowsSummariesOpensScreensRefreshesAndLeaves() {
        PrefsStore.putString("empName", "Ann");
        PrefsStore.putString("empID", "E1");
        PrefsStore.putString("customerID", "C9");
        PrefsStore.putString("thingId", "thing-7");
        PrefsStore.putBoolean("isConnected", false);
        // Built on its own activity, so the offline summary is read before the online case is set
        // up.
        assertEquals("Offline", pref(Robolectric.setupActivity(SettingsActivity.class), "deviceStatusPreference").getSummary());

        PrefsStore.putBoolean("isConnected", true);
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity activity = controller.get();
        // isForeground is static. It is true while resumed and false after stop.
        assertTrue(SettingsActivity.isForeground);
        // The settings screen hides the done button and uses the toolbar back button.
        assertEquals(View.GONE, activity.findViewById(R.id.main_done_button).getVisibility());
        assertEquals("Ann", pref(activity, "employeeNamePreference").getSummary());
        assertEquals("E1", pref(activity, "employeeIDPreference").getSummary());
        assertEquals("C9", pref(activity, "accountIDPreference").getSummary());
        assertEquals("Online", pref(activity, "deviceStatusPreference").getSummary());
        assertEquals("thing-7", pref(activity, "guidPreference").getSummary());

        assertEquals(EmployeeName.class.getName(), opened(activity, pref(activity, "employeeNamePreference")));
        assertEquals(EmployeeID.class.getName(), opened(activity, pref(activity, "employeeIDPreference")));
        assertEquals(SettingsPermissionList.class.getName(), opened(activity, pref(activity, "permissionChecklistPreference")));
        assertEquals(CamlockProperties.class.getName(), opened(activity, pref(activity, "propertiesPreference")));
        assertEquals(AboutCamlock.class.getName(), opened(activity, pref(activity, "aboutCamlockPreference")));
        // The account ID row shows a value but opens nothing.
        assertNull(opened(activity, pref(activity, "accountIDPreference")));

        // Leave for an edit screen and come back: name and ID summaries follow the stored values.
        controller.pause().stop();
        assertFalse(SettingsActivity.isForeground);
        PrefsStore.putString("empName", "Bob");
        PrefsStore.putString("empID", "E2");
        // Restart and resume read the summaries from prefs again.
        controller.restart().resume();
        assertEquals("Bob", pref(activity, "employeeNamePreference").getSummary());
        assertEquals("E2", pref(activity, "employeeIDPreference").getSummary());

        click(activity, R.id.toolbar_back_button);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void editNameAndIdRejectEmptyElseStoreAndClose() {
        EmployeeName name = Robolectric.setupActivity(EmployeeName.class);
        // An empty entry shows the error toast and keeps the screen open. A non-empty one is
        // stored and closes the screen.
        name.nameInput.setText("");
        click(name, R.id.employee_name_save);
        assertEquals("Invalid Credentials...", ShadowToast.getTextOfLatestToast());
        assertFalse(name.isFinishing());
        name.nameInput.setText("Carla");
        click(name, R.id.employee_name_save);
        assertEquals("Carla", PrefsStore.getEmpName(BlockCamApplication.appContext));
        assertTrue(name.isFinishing());

        EmployeeID id = Robolectric.setupActivity(EmployeeID.class);
        id.idInput.setText("");
        click(id, R.id.employee_id_save);
        assertEquals("Invalid Credentials...", ShadowToast.getTextOfLatestToast());
        assertFalse(id.isFinishing());
        id.idInput.setText("ID-42");
        click(id, R.id.employee_id_save);
        assertEquals("ID-42", PrefsStore.getEmpId(BlockCamApplication.appContext));
        assertTrue(id.isFinishing());

        // Each back button closes its screen.
        EmployeeName back = Robolectric.setupActivity(EmployeeName.class);
        click(back, R.id.employee_name_back);
        assertTrue(back.isFinishing());
        EmployeeID backId = Robolectric.setupActivity(EmployeeID.class);
        click(backId, R.id.employee_id_back);
        assertTrue(backId.isFinishing());
    }

    @Test
    public void checklistShowsGrantedOnlyWhereConditionHolds() {
        Application app = RuntimeEnvironment.getApplication();
        // Only the runtime permissions are granted, so overlay and background location keep their
        // explanatory summaries.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        SettingsPermissionList list = Robolectric.setupActivity(SettingsPermissionList.class);
        assertEquals(app.getString(R.string.permissionchecklistTitle),
                ((android.widget.TextView) list.findViewById(R.id.activity_title)).getText().toString());
        assertEquals("Granted", pref(list, "runtimePermissionPreference").getSummary());
        // No user switcher setting: multiple users count as disabled.
        assertEquals("Granted", pref(list, "disableMultiuserPreference").getSummary());
        assertEquals(app.getString(R.string.pref_overlay_summary), pref(list, "overlayPreference").getSummary());
        assertEquals(app.getString(R.string.pref_bg_location_summary), pref(list, "bgLocationPreference").getSummary());

        click(list, R.id.main_done_button);
        assertTrue(list.isFinishing());
        SettingsPermissionList back = Robolectric.setupActivity(SettingsPermissionList.class);
        click(back, R.id.toolbar_back_button);
        assertTrue(back.isFinishing());
    }

    @Test
    public void propertiesAndAboutLeaveAndPrivacyPolicyOpensBrowserOrToasts() {
        CamlockProperties properties = Robolectric.setupActivity(CamlockProperties.class);
        // With the blockCamera and hardenInstall flags unset, both summaries read "Off".
        assertEquals("Off", pref(properties, "blockCameraPreference").getSummary());
        assertEquals("Off", pref(properties, "hardenInstallPreference").getSummary());
        // Each listener returns true, marking the click as handled.
        assertTrue(pref(properties, "blockCameraPreference").getOnPreferenceClickListener()
                .onPreferenceClick(pref(properties, "blockCameraPreference")));
        assertTrue(pref(properties, "hardenInstallPreference").getOnPreferenceClickListener()
                .onPreferenceClick(pref(properties, "hardenInstallPreference")));
        click(properties, R.id.main_done_button);
        assertTrue(properties.isFinishing());
        // The flags are read when the screen is built, so a new activity shows "On".
        PrefsStore.putBoolean("blockCamera", true);
        PrefsStore.putBoolean("hardenInstall", true);
        CamlockProperties propertiesBack = Robolectric.setupActivity(CamlockProperties.class);
        assertEquals("On", pref(propertiesBack, "blockCameraPreference").getSummary());
        assertEquals("On", pref(propertiesBack, "hardenInstallPreference").getSummary());
        click(propertiesBack, R.id.toolbar_back_button);
        assertTrue(propertiesBack.isFinishing());

        Application app = RuntimeEnvironment.getApplication();
        AboutCamlock about = Robolectric.setupActivity(AboutCamlock.class);
        assertEquals(View.GONE, about.findViewById(R.id.main_done_button).getVisibility());
        Preference privacy = pref(about, "privacyPolicyPreference");

        // No browser installed: the click fails to start and shows the toast.
        shadowOf(app).checkActivities(true);
        privacy.performClick();
        assertEquals(app.getString(R.string.browser_unavailable_privacy_policy), ShadowToast.getTextOfLatestToast());

        // Registered for a VIEW intent equal to the one the preference sends, so the second click
        // resolves to this browser entry.
        Intent view = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://www.vendor.example/legal-and-privacy/privacy-policy/"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        browser.activityInfo.name = "org.example.browser.Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(view, browser);
        privacy.performClick();
        Intent started = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(view.getData(), started.getData());

        click(about, R.id.toolbar_back_button);
        assertTrue(about.isFinishing());
    }
}
