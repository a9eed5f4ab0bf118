package com.zallaren.blockcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.Application;
import android.app.Notification;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.location.LocationManager;
import android.hardware.camera2.CameraManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.app.KeyguardManager;

import com.zallaren.blockcamera.accessibility.WindowChangeEvents;
import com.zallaren.blockcamera.ui.HardenInstallActivity;
import com.zallaren.camlock.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAccessibilityRecord;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Collections;
import java.util.HashSet;

import app.PrefsStore;
import app.device.GoHomeAndLockTask;
import app.device.StopLockServiceTask;

@RunWith(RobolectricTestRunner.class)
public class CameraBlockTest {
    /**
     * Boxed, so Collections.frequency matches the Integer actions list with equals.
     */
    private static final Integer BACK = AccessibilityService.GLOBAL_ACTION_BACK;
    private Application app;
    private ShadowApplication apps;
    private WindowChangeEvents acc;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        apps = shadowOf(app);
        // Robolectric keeps statics between tests, so the service and window state are reset.
        CameraBlockService.instance = null;
        CameraBlockService.cameraInUse = false;
        WindowChangeEvents.currentPackage = "";
        acc = Robolectric.setupService(WindowChangeEvents.class);
        // setupService creates the service but nothing binds it, so the connection is signalled by
        // hand.
        acc.onServiceConnected();
    }

    /**
     * nodeTexts become children of the source node in order, so getChild(i) holds the i-th text.
     */
    private static AccessibilityEvent event(int type, String pkg, String cls, String text, String... nodeTexts) {
        AccessibilityEvent e = AccessibilityEvent.obtain(type);
        e.setPackageName(pkg);
        e.setClassName(cls);
        e.getText().add(text);
        AccessibilityNodeInfo root = AccessibilityNodeInfo.obtain();
        for (String t : nodeTexts) {
            AccessibilityNodeInfo child = AccessibilityNodeInfo.obtain();
            child.setText(t);
            shadowOf(root).addChild(child);
        }
        ((ShadowAccessibilityRecord) Shadow.extract(e)).setSourceNode(root);
        return e;
    }

    private void window(String pkg, String cls, String text, String... nodeTexts) {
        acc.onAccessibilityEvent(event(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED, pkg, cls, text, nodeTexts));
    }

    private static String name(Intent i) {
        // Implicit intents have no component and show as HOME:true/false. Others drop the package
        // prefix, e.g. ".LockService".
        return i.getComponent() == null ? "HOME:" + i.hasCategory(Intent.CATEGORY_HOME) : i.getComponent().getClassName().replace("com.zallaren.blockcamera", "");
    }

    /** Global BACKs since the last call, and what ran after the posted tasks (home, lock, harden screen). */
    private String played() {
        // Counted and then cleared, so the next call sees only new BACKs.
        int backs = Collections.frequency(shadowOf(acc).getGlobalActionsPerformed(), BACK);
        shadowOf(acc).getGlobalActionsPerformed().clear();
        // Runs tasks posted with delays of up to 1 s.
        ShadowLooper.idleMainLooper(1000, java.util.concurrent.TimeUnit.MILLISECONDS);
        List<String> started = new ArrayList<>();
        for (Intent i; (i = apps.getNextStartedActivity()) != null; ) started.add(name(i));
        for (Intent i; (i = apps.getNextStartedService()) != null; ) started.add(name(i));
        // Sorted so start order does not matter, e.g. "back1 .LockService HOME:true".
        Collections.sort(started);
        // trim gives plain "back0" when nothing started.
        return ("back" + backs + " " + String.join(" ", started)).trim();
    }

    @Test
    public void cameraServiceSendsOpenedCameraHomeAndLocks() {
        ServiceController<CameraBlockService> controller = Robolectric.buildService(CameraBlockService.class).create();
        CameraBlockService service = controller.get();
        assertTrue(CameraBlockService.isRunning());
        assertEquals(2, shadowOf(service).getLastForegroundNotificationId());
        Notification n = shadowOf(service).getLastForegroundNotification();
        assertEquals("CamLock", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(R.drawable.camlock_icon, n.icon);
        // A repeated onStartCommand must not register a second camera callback.
        assertEquals(Service.START_STICKY, service.onStartCommand(null, 0, 1));
        service.onStartCommand(null, 0, 2); // a second start adds no second camera callback
        assertNotNull(service.thread); // the session (messaging connection) is started

        // The camera is played through the registered availability callback
        ShadowCameraManager camera = shadowOf(app.getSystemService(CameraManager.class));
        // The camera must exist first; removing it later reports it unavailable, that is, opened.
        camera.addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        window("com.example.cam", "com.example.cam.Main", "Cam");
        // Set after the window event and before the camera opens.
        PrefsStore.putBoolean("blockCamera", true);
        camera.removeCamera("0"); // camera opened
        assertTrue(CameraBlockService.cameraInUse);
        assertEquals("back1 .LockService HOME:true", played());
        camera.addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics()); // closed
        assertFalse(CameraBlockService.cameraInUse);

        // This app in front: nothing is done
        window("com.zallaren.camlock", "com.zallaren.blockcamera.MainActivity", "CamLock");
        camera.removeCamera("0");
        assertEquals("back0", played());
        controller.destroy();
        assertFalse(CameraBlockService.isRunning());
        // a destroyed service no longer watches the camera
        window("com.example.cam", "com.example.cam.Main", "Cam");
        // After destroy, camera changes no longer reach the service.
        camera.addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        camera.removeCamera("0");
        assertEquals("back0", played());
    }

    @Test
    public void lockOverlayShowsStateTextAndBackDismisses() {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        LocationManager lm = app.getSystemService(LocationManager.class);
        String[] expected = {app.getString(R.string.enableInternetAndGPS), app.getString(R.string.enableInternet),
                app.getString(R.string.enableGPS), app.getString(R.string.cameraBlockedMessage)};
        ServiceController<LockService> c = null;
        // Bit 1 is internet and bit 0 is GPS. State 1 has GPS only and expects the enable-internet
        // text; state 3 has both and expects the blocked message.
        for (int state = 0; state < 4; state++) {
            boolean net = state >= 2, gps = state % 2 == 1;
            NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
            if (net) shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
            shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, gps);
            shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, gps);
            shadowOf(lm).setLocationEnabled(gps);
            c = Robolectric.buildService(LockService.class).create();
            LockService service = c.get();
            assertEquals(Service.START_NOT_STICKY, service.onStartCommand(null, 0, 1));
            assertEquals("state " + state, expected[state], service.warningText.getText().toString());
        }
        // c holds the service from the last state, 3.
        LockService service = c.get();
        View earlier = service.overlayView;
        service.onStartCommand(null, 0, 2); // a second start replaces the overlay on screen
        // Lets the replaced overlay be removed from the window.
        ShadowLooper.idleMainLooper();
        assertFalse(earlier.isAttachedToWindow());
        assertTrue(LockService.overlayShown);
        assertEquals(2, shadowOf(service).getLastForegroundNotificationId());

        View overlay = service.overlayView;
        ShadowLooper.idleMainLooper(); // the overlay window lays out and focuses its root
        assertTrue(overlay.isAttachedToWindow() && overlay.hasFocus());
        // BACK is consumed: the overlay hides, the service stops itself and home is launched.
        assertTrue(overlay.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(View.GONE, overlay.getVisibility());
        assertTrue(shadowOf(service).isStoppedBySelf());
        // Earlier LockService starts are cleared, so played() lists only the home launch.
        apps.clearStartedServices();
        assertEquals("back0 HOME:true", played());
        c.destroy();
        assertFalse(LockService.overlayShown || overlay.isAttachedToWindow());

        // Server-driven lock and unlock
        GoHomeAndLockTask.instance.run();
        assertEquals("back1 .LockService HOME:true", played());
        StopLockServiceTask.instance.run();
        assertEquals(LockService.class.getName(), apps.getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void accessibilityConnectStartsCameraServiceAfterChecklist() {
        // The connect in setUp, before the checklist is continued, starts nothing.
        assertEquals("back0", played());
        PrefsStore.putBoolean("continueClicked", true);
        acc.onServiceConnected();
        assertTrue(WindowChangeEvents.serviceInstance == acc);
        // The info set on connect can only be read from the field.
        AccessibilityServiceInfo info = ReflectionHelpers.getField(acc, "mInfo"); // no system connection to read it back
        assertEquals(AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED | AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED
                | AccessibilityEvent.TYPE_VIEW_CLICKED, info.eventTypes);
        assertEquals("back0 .CameraBlockService", played());
    }

    @Test
    public void blockCameraClosesCameraApps() {
        PrefsStore.putBoolean("blockCamera", true);
        window("com.oneplus.camera", "com.oneplus.camera.Main", "Camera");
        // blockScreen (back, home and lock) and pressBack (back, harden screen)
        assertEquals("back2 .LockService .ui.HardenInstallActivity HOME:true", played());

        PrefsStore.prefs.edit().putStringSet("applistwithcamerapermission",
                new HashSet<>(Arrays.asList("com.example.cam", "com.whatsapp"))).commit();
        // A listed app is closed only while the camera is in use and the keyguard is in restricted
        // input mode.
        CameraBlockService.cameraInUse = true;
        window("com.example.cam", "com.example.cam.Main", "Cam");
        assertEquals("back0", played()); // keyguard not showing
        shadowOf(app.getSystemService(KeyguardManager.class)).setinRestrictedInputMode(true);
        window("com.example.cam", "com.example.cam.Main", "Cam");
        assertEquals("back2 .LockService .ui.HardenInstallActivity HOME:true", played());
        window("com.example.other", "com.example.other.Main", "Other");
        assertEquals("back0", played()); // no camera permission
        // Exempt app: only the listed activity is closed
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName("com.whatsapp", "com.whatsapp.Main"));
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName("com.whatsapp", "com.whatsapp.camera.CameraActivity"));
        // Another activity of the exempt app stays open.
        window("com.whatsapp", "com.whatsapp.Main", "Chats");
        assertEquals("back0", played());
        window("com.whatsapp", "com.whatsapp.camera.CameraActivity", "Camera");
        assertEquals("back2 .LockService .ui.HardenInstallActivity HOME:true", played());
    }

    @Test
    public void hardenInstallBacksOutOfSettingsAndInstaller() {
        // With hardenInstall off, settings pages are left open.
        window("com.android.settings", "Settings", "Users");
        assertEquals("back0", played()); // hardenInstall off
        PrefsStore.putBoolean("hardenInstall", true);
        window("com.android.settings", "Settings", "Users");
        assertEquals("back1 .ui.HardenInstallActivity", played());
        // App info is closed only when the page names this app.
        window("com.android.settings", "Settings", "App info", app.getString(R.string.app_name), "Force stop");
        assertEquals("back1 .ui.HardenInstallActivity", played());
        window("com.android.settings", "Settings", "App info", "Other app", "Force stop");
        assertEquals("back0", played());
        window("com.android.settings", "Settings", "Storage", "CamLock", "Clear storage");
        assertEquals("back1 .ui.HardenInstallActivity", played());
        // The overlay permission page is closed while it shows "Off" and left open when "Allowed".
        window("com.android.settings", "Settings", "Display over other apps", "CamLock", "Off");
        assertEquals("back1 .ui.HardenInstallActivity", played());
        window("com.android.settings", "Settings", "Display over other apps", "CamLock", "Allowed");
        assertEquals("back0", played());
        window("com.miui.securitycore", "X", "Second Space");
        assertEquals("back1 .ui.HardenInstallActivity", played());

        AccessibilityEvent installer = event(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED, "com.google.android.packageinstaller",
                "Uninstaller", "", "Do you want to uninstall CamLock?", "Cancel");
        // Taken before dispatch: the "Cancel" node, second child.
        AccessibilityNodeInfo cancel = installer.getSource().getChild(1);
        acc.onAccessibilityEvent(installer);
        // On the uninstall prompt, Cancel is clicked instead of BACK, and the harden screen is
        // still shown.
        assertEquals("back0 .ui.HardenInstallActivity", played());
        assertEquals(Collections.singletonList(AccessibilityNodeInfo.ACTION_CLICK), shadowOf(cancel).getPerformedActions());

        // A click on "Add guest" in the system UI is also backed out of.
        acc.onAccessibilityEvent(event(AccessibilityEvent.TYPE_VIEW_CLICKED, "com.android.systemui", "Button", "Add guest"));
        assertEquals("back1 .ui.HardenInstallActivity", played());

        HardenInstallActivity activity = Robolectric.buildActivity(HardenInstallActivity.class).setup().get();
        assertTrue(activity.findViewById(R.id.hardenInstallClose).performClick());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bootStartsCameraServiceAndInstallReceiverKeepsAppList() {
        // The first boot comes before continueClicked.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals("back0", played()); // checklist not continued
        PrefsStore.putBoolean("continueClicked", true);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals("back0 .CameraBlockService", played());

        // Data is "package:<name>", as in system package broadcasts. Added then removed, only
        // com.example.video remains.
        for (String change : new String[]{"ADDED com.example.cam", "ADDED com.example.video", "REMOVED com.example.cam"}) {
            String[] parts = change.split(" ");
            app.sendBroadcast(new Intent("android.intent.action.PACKAGE_" + parts[0], Uri.parse("package:" + parts[1])));
            // Each broadcast is handled before the next is sent.
            ShadowLooper.idleMainLooper();
        }
        assertEquals(Collections.singleton("com.example.video"), PrefsStore.getAppListWithCameraPermission(app));
    }
}
