package com.zallaren.blockcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.os.UserManager;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.zallaren.blockcamera.ui.EmployeeDetailsPage;
import com.zallaren.blockcamera.ui.GetStarted;
import com.zallaren.blockcamera.ui.LoginPage;
import com.zallaren.blockcamera.ui.PermissionCheckList;
import com.zallaren.blockcamera.ui.SettingsActivity;
import com.zallaren.camlock.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import app.PrefsStore;
import app.device.DeviceJobProcessor;
import app.device.MqttConnector;
import io.moquette.broker.Server;
import management.ManagementService;
import com.hivemq.client.mqtt.mqtt3.Mqtt3Client;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Runs in a Robolectric sandbox. Static fields survive from one test to the next, so each test
 * sets the state it depends on.
 */
@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {

    /**
     * Started on first use and kept, so later tests in the same run reuse it rather than starting
     * a second broker on port 18834.
     */
    private static Server broker;
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Clears the statics a real fresh process would start without, so the outcome of one test
     * cannot leak into the next.
     */
    @Before
    public void freshProcessState() {
        MainActivity.isVisible = false;
        CameraBlockService.instance = null;
    }

    /**
     * Runs the tasks posted to the main looper, such as dialog dismissals and toasts, before the
     * next assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the class name for an explicit intent, the action for an implicit one, or null when
     * nothing was started. Each read removes that intent from the queue, so two reads return two
     * different starts.
     */
    private static String opened(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent() != null ? next.getComponent().getClassName() : next.getAction();
    }

    /**
     * MainActivity finishes whenever it routes elsewhere. This helper checks that it finished and
     * returns where it sent the user.
     */
    private static String launchAndFollow(Intent launch) {
        MainActivity home = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        assertTrue(home.isFinishing());
        return opened(home);
    }

    /**
     * Sets every routing gate as passed. empID must be non-empty, or the launch still stops at the
     * employee screen.
     */
    private static void onboarded() {
        PrefsStore.putBoolean("iseula_accepted", true);
        PrefsStore.putBoolean("continueClicked", true);
        PrefsStore.putBoolean("islogindone", true);
        PrefsStore.putString("empID", "E7");
    }

    /**
     * Denied is set explicitly as MODE_ERRORED, so a card reads as not granted whatever the
     * default mode is.
     */
    private void allowWriteSettings(boolean allowed) {
        shadowOf((AppOpsManager) app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                android.os.Process.myUid(), app.getPackageName(), allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    /**
     * Grants write settings, the four runtime permissions and overlay. Accessibility is optional,
     * so a test can show that the other three alone do not enable continue.
     */
    private void grantAll(boolean accessibility) {
        allowWriteSettings(true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowSettings.setCanDrawOverlays(true);
        if (accessibility) {
            // The enabled-services entry has the form package/class name.
            Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                    app.getPackageName() + "/" + com.zallaren.blockcamera.accessibility.WindowChangeEvents.class.getName());
        }
    }

    /**
     * Each launch gets one gate further. The flags are set in the same order the launcher checks
     * them.
     */
    @Test
    public void launcherRoutesTermsChecklistLoginEmployeeThenHome() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        assertEquals(GetStarted.class.getName(), launchAndFollow(launch));
        PrefsStore.putBoolean("iseula_accepted", true);
        assertEquals(PermissionCheckList.class.getName(), launchAndFollow(launch));
        PrefsStore.putBoolean("continueClicked", true);
        assertEquals(LoginPage.class.getName(), launchAndFollow(launch));
        PrefsStore.putBoolean("islogindone", true);
        assertEquals(EmployeeDetailsPage.class.getName(), launchAndFollow(launch));
        PrefsStore.putString("empID", "E7");

        // With every gate passed, home stays open and starts CameraBlockService. With no
        // device_Name stored, the name view shows the employee ID.
        MainActivity home = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        assertFalse(home.isFinishing());
        assertNull(opened(home));
        assertEquals(CameraBlockService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals("E7", ((TextView) home.findViewById(R.id.deviceName)).getText().toString());
    }

    @Test
    public void termsShowFromAssetsDenyDismissesAcceptMovesOn() {
        GetStarted getStarted = Robolectric.setupActivity(GetStarted.class);
        getStarted.findViewById(R.id.getStartedButton).performClick();
        AlertDialog terms = ShadowAlertDialog.getLatestAlertDialog();
        // The terms text is read from assets and begins with a "Terms of Use" line.
        assertTrue(shadowOf(terms).getMessage().toString().startsWith("Terms of Use\n"));
        terms.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(terms.isShowing());
        // Deny drops the dialog reference and leaves the terms unaccepted and the screen open.
        assertNull(getStarted.acceptDialog);
        assertFalse(getStarted.isFinishing());
        assertFalse(PrefsStore.getBoolean("iseula_accepted", false));

        // A second click builds a new dialog. The positive button then stores acceptance and moves
        // on to the checklist.
        getStarted.findViewById(R.id.getStartedButton).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(PrefsStore.getBoolean("iseula_accepted", false));
        assertTrue(getStarted.isFinishing());
        assertEquals(PermissionCheckList.class.getName(), opened(getStarted));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real text layout, so summaries wrap into lines
    public void checklistCardsOpenTheirScreensMarkGrantedAndSummariesFold() {
        // This manufacturer value, together with multi-user support and the switcher setting,
        // makes both user cards visible.
        ShadowBuild.setManufacturer("Xiaomi");
        Settings.Global.putInt(app.getContentResolver(), "user_switcher_enabled", 1);
        shadowOf((UserManager) app.getSystemService(UserManager.class)).setSupportsMultipleUsers(true);
        // Write settings is denied and location is off, so those cards start as not granted.
        allowWriteSettings(false);
        shadowOf((LocationManager) app.getSystemService(LocationManager.class)).setLocationEnabled(false);
        ActivityController<PermissionCheckList> controller = Robolectric.buildActivity(PermissionCheckList.class).setup();
        PermissionCheckList list = controller.get();
        idle();
        assertEquals(View.VISIBLE, list.disableMultiUsersCard.getVisibility());
        assertEquals(View.VISIBLE, list.disableSecondSpaceCard.getVisibility());

        list.runtimePermissionCard.performClick();
        // The runtime permission request uses request code 1.
        assertEquals(1, shadowOf(list).getLastRequestedPermission().requestCode);
        // one request a click: a second one while it is pending is refused with an empty result
        assertTrue(ShadowLog.getLogsForTag("Activity").stream().noneMatch(l -> l.msg.startsWith("Can request only one")));
        // Empties the started-activity queue, so each read below belongs to the card just clicked.
        shadowOf(list).clearNextStartedActivities();
        list.displayOverAppsCard.performClick();
        Intent overlay = shadowOf(list).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.getAction());
        // The package URI makes settings open this app's own overlay entry.
        assertEquals("package:com.zallaren.camlock", overlay.getDataString());
        list.modifySystemSettingsCard.performClick();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, opened(list));
        list.disableMultiUsersCard.performClick();
        assertEquals("android.settings.USER_SETTINGS", opened(list));
        list.disableSecondSpaceCard.performClick();
        assertEquals("com.miui.securityspace.ui.activity.PrivateSpaceMainActivity", opened(list));
        list.locationServiceCard.performClick();
        assertEquals("android.settings.LOCATION_SOURCE_SETTINGS", opened(list));
        list.accessibilityCard.performClick();
        // The accessibility card asks through a dialog first. Positive opens accessibility
        // settings and clears permissionDialog.
        assertEquals(list.getString(R.string.accessibility_dialog_title), shadowOf(list.permissionDialog).getTitle());
        list.permissionDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, opened(list));
        assertNull(list.permissionDialog);
        // Background location needs the runtime permissions. Without them, positive shows a toast
        // instead of opening a screen.
        list.backgroundLocationCard.performClick();
        list.permissionDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Grant runtime permissions first", ShadowToast.getTextOfLatestToast());

        assertNull(list.runtimePermissionStatus.getDrawable());
        grantAll(true);
        // Card statuses are read again on resume, so the grants show only after pause and resume.
        controller.pause().resume();
        assertNotNull(list.runtimePermissionStatus.getDrawable());
        assertNotNull(list.displayOverAppsStatus.getDrawable());
        assertNotNull(list.accessibilitySettingsStatus.getDrawable());
        // A granted card's icon is dimmed to half alpha.
        assertEquals(0.5f, list.runtimePermissionIcon.getAlpha(), 0f);

        // Summaries fold to their first lines plus a "...more" link. Tapping it shows the full
        // text plus " less", and tapping again folds back to the same short text.
        String full = list.getString(R.string.configureRuntimePermissionSummary);
        CharSequence shortText = list.runtimePermissionSummary.getText();
        assertTrue(shortText.toString().endsWith("...more"));
        spanAtEnd(shortText).onClick(list.runtimePermissionSummary);
        assertEquals(full + " less", list.runtimePermissionSummary.getText().toString());
        spanAtEnd(list.runtimePermissionSummary.getText()).onClick(list.runtimePermissionSummary);
        idle();
        assertEquals(shortText.toString(), list.runtimePermissionSummary.getText().toString());
    }

    /**
     * The expand or fold link is the span that covers the last character.
     */
    private static ClickableSpan spanAtEnd(CharSequence text) {
        Spanned spanned = (Spanned) text;
        return spanned.getSpans(text.length() - 1, text.length(), ClickableSpan.class)[0];
    }

    /**
     * Continue stays disabled until write settings, runtime permissions, overlay and accessibility
     * are all granted.
     */
    @Test
    public void continueOpensLoginOnlyOnceAllFourAreGranted() {
        allowWriteSettings(false);
        ActivityController<PermissionCheckList> controller = Robolectric.buildActivity(PermissionCheckList.class).setup();
        PermissionCheckList list = controller.get();
        assertFalse(list.continueButton.isEnabled());
        grantAll(false);
        controller.pause().resume();
        assertFalse(list.continueButton.isEnabled());
        grantAll(true);
        controller.pause().resume();
        assertTrue(list.continueButton.isEnabled());

        list.continueButton.performClick();
        assertTrue(PrefsStore.isContinueClicked(app));
        Intent login = shadowOf(list).getNextStartedActivity();
        assertEquals(LoginPage.class.getName(), login.getComponent().getClassName());
        // A new, cleared task means back from login cannot return to the checklist.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags());
        assertTrue(list.isFinishing());
    }

    @Test
    public void employeeDetailsBlankIdToastsElseSavesAndOpensHome() {
        EmployeeDetailsPage page = Robolectric.setupActivity(EmployeeDetailsPage.class);
        page.nameInput.setText("Ann");
        // An ID of only spaces counts as blank, and empID stays "".
        page.idInput.setText("  ");
        page.findViewById(R.id.saveButton).performClick();
        idle();
        assertEquals("Invalid Credentials...", ShadowToast.getTextOfLatestToast());
        assertEquals("", PrefsStore.getEmpId(app));
        assertFalse(page.isFinishing());

        page.idInput.setText("E7");
        page.findViewById(R.id.saveButton).performClick();
        assertEquals("Ann", PrefsStore.getEmpName(app));
        assertEquals("E7", PrefsStore.getEmpId(app));
        assertEquals(MainActivity.class.getName(), opened(page));
        assertTrue(page.isFinishing());
    }

    @Test
    public void homeShowsNameAndStatusFromStoredState() {
        // A stored device_Name replaces the employee ID in the name view.
        onboarded();
        PrefsStore.putString("device_Name", "Front Desk");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("Front Desk", MainActivity.deviceNameView.getText().toString());
        // Offline shows the offline colour and leaves sync enabled. Online disables sync and dims
        // it to 0.5 alpha.
        assertEquals("Offline", MainActivity.connectionStatusView.getText().toString());
        assertEquals(app.getColor(R.color.connectionStatusTextColorOffline), MainActivity.connectionStatusView.getCurrentTextColor());
        assertTrue(MainActivity.syncButton.isEnabled());

        PrefsStore.putBoolean("isConnected", true);
        controller.pause().resume();
        assertEquals("Online", MainActivity.connectionStatusView.getText().toString());
        assertEquals(app.getColor(R.color.connectionStatusTextColorOnline), MainActivity.connectionStatusView.getCurrentTextColor());
        assertFalse(MainActivity.syncButton.isEnabled());
        assertEquals(0.5f, MainActivity.syncButton.getAlpha(), 0f);
    }

    @Test
    public void homeSyncPublishesThingDataToTheBroker() throws Exception {
        if (broker == null) {
            broker = ManagementService.startBroker(18834);
        }
        BlockingQueue<String> sent = new LinkedBlockingQueue<>();
        // A second MQTT client stands in for the connector side. It subscribes before the app
        // connects, and get() waits for the subscription, so the publish cannot be missed.
        Mqtt3Client connector = Mqtt3Client.builder().identifier("connector-" + System.nanoTime())
                .serverHost("127.0.0.1").serverPort(18834).build();
        connector.toBlocking().connect();
        connector.toAsync().subscribeWith().topicFilter("DEVICETOCONNECTOR")
                .callback(p -> sent.add(new String(p.getPayloadAsBytes(), StandardCharsets.UTF_8))).send().get();
        onboarded();
        PrefsStore.putString("device_Name", "Front Desk");
        PrefsStore.putString("brokerUrl", "127.0.0.1");
        // The port is written as an int straight into prefs. commit() makes the write finish
        // before the service reads it.
        PrefsStore.prefs.edit().putInt("brokerPort", 18834).commit();
        PrefsStore.putString("customerID", "acme");
        PrefsStore.putString("password", "pw");
        PrefsStore.putString("thingId", "thing-7");
        // Dropping the static client makes the service build a new one from the broker settings
        // above.
        MqttConnector.client = null;
        Robolectric.buildService(CameraBlockService.class).create();
        MainActivity home = Robolectric.setupActivity(MainActivity.class);
        home.findViewById(R.id.syncnow).performClick();

        // Publishing happens off the main thread, so the test waits up to 10 seconds for the
        // payload.
        String thingData = sent.poll(10, TimeUnit.SECONDS);
        assertNotNull("no thing data published", thingData);
        JSONObject json = new JSONObject(thingData);
        assertEquals("thingData", json.getString("subTopic"));
        assertEquals("Front Desk", json.getJSONObject("data").getString("name"));
        // The status change is posted to the main looper.
        idle();
        assertEquals("Online", MainActivity.connectionStatusView.getText().toString());
        assertFalse(MainActivity.syncButton.isEnabled());
        connector.toBlocking().disconnect();
    }

    @Test
    public void homeSettingsButtonOpensSettings() {
        onboarded();
        MainActivity home = Robolectric.setupActivity(MainActivity.class);
        home.findViewById(R.id.settings).performClick();
        assertEquals(SettingsActivity.class.getName(), opened(home));
    }

    @Test
    public void namePushUpdatesShownNameWhileHomeIsVisible() throws Exception {
        onboarded();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        DeviceJobProcessor.handleNameChange(new JSONObject("{\"nameChangeJobPayload\":{\"deviceName\":\"Gate 2\"}}"));
        idle();
        assertEquals("Gate 2", MainActivity.deviceNameView.getText().toString());
        controller.pause().stop();
        DeviceJobProcessor.handleNameChange(new JSONObject("{\"nameChangeJobPayload\":{\"deviceName\":\"Gate 3\"}}"));
        idle();
        assertEquals("Gate 2", MainActivity.deviceNameView.getText().toString());
    }
}
