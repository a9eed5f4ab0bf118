package com.zallaren.blockcamera.accessibility;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.zallaren.blockcamera.CameraBlockService;

import app.AppConstants;
import app.PrefsStore;
import app.AppUtils;
import app.harden.task.HardenInstallLauncher;
import app.harden.task.HomeAndLockTask;
import app.log.AppLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * Accessibility service that closes camera apps while the device is locked and, when install
 * hardening is on, backs out of settings screens that could remove or weaken CamLock.
 */
public class WindowChangeEvents extends AccessibilityService {

    /**
     * Set in onServiceConnected; blockScreen uses it to issue the global back action, so it stays
     * null until the service connects.
     */
    public static AccessibilityService serviceInstance;
    public List<String> blockedPackages = new ArrayList<>();
    /**
     * Keywords are matched case-insensitively as substrings of the event text, in list order. The
     * first match wins, so "Users" is tested before "Multiple users" and a title containing both
     * maps to "Users".
     */
    public static final List<String> settingsKeywords = new ArrayList<String>() {
                {
                    add("CamLock");
                    add("App info");
                    add("Users");
                    add("Multiple users");
                    add("Storage");
                    add("Modify System Settings");
                    add("Appear on top");
                    add("Change system settings");
                    add("Display over other apps");
                    add("Draw over other apps");
                }};
    /**
     * Resolved lazily to the first activity that answers ACTION_SETTINGS. It stays empty when none
     * is found, and the lookup then runs again on the next locked event.
     */
    public String settingsPackage = "";
    /**
     * Static and only replaced by a non-blank package, so it keeps the last foreground app across
     * events and is read by blockScreen.
     */
    public static String currentPackage = "";

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {

        try {
            if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
                AppLogger.logInfo("Interest Event: STATE"
                        + " pkg: "
                        + event.getPackageName().toString()
                        + " class: " + event.getClassName().toString()
                        + " text:" + event.getText());

                // A blank package name leaves currentPackage at the previous foreground app
                // instead of clearing it.
                if(!AppUtils.isBlank(event.getPackageName().toString())) {
                    ComponentName componentName = new ComponentName(event.getPackageName().toString(), event.getClassName().toString());
                    currentPackage = componentName.getPackageName();
                }

                if(PrefsStore.isBlockCamera(this)) {

                    // OnePlus camera on Android 11 and later is closed right away
                    if (currentPackage.equalsIgnoreCase("com.oneplus.camera") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        blockScreen();
                        pressBack(true);
                    }
                        // while the device is locked, close apps that hold the camera permission
                    else if(CameraBlockService.cameraInUse) {

                        KeyguardManager keyguardManager = (KeyguardManager)getSystemService(Context.KEYGUARD_SERVICE);
                        // Blocking happens only while the keyguard is showing; an unlocked device
                        // passes through.
                        if(keyguardManager.inKeyguardRestrictedInputMode()) {
                            AppLogger.logInfo("Event Changed...");
                            // If the stored list is null, the previous contents of blockedPackages
                            // are kept rather than cleared.
                            if (PrefsStore.getAppListWithCameraPermission(this) != null) {
                                blockedPackages.clear();
                                blockedPackages.addAll(PrefsStore.getAppListWithCameraPermission(this));
                            }
                            if (settingsPackage == null || settingsPackage.length() == 0) {
                                String settingsApp = "";
                                try {
                                    Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
                                    final List<ResolveInfo> res = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                                    if (res != null && res.size() != 0) {
                                        settingsApp = res.get(0).activityInfo.packageName;
                                    }
                                } catch (Exception ex) {
                                    AppLogger.logException(ex);
                                }

                                settingsPackage = settingsApp;
                            }

                            ComponentName componentName = new ComponentName(event.getPackageName().toString(), event.getClassName().toString());
                            ActivityInfo activityInfo = null;
                            try {
                                // On NameNotFoundException activityInfo stays null. The exempt
                                // branch below then throws, and the outer catch logs it without
                                // blocking.
                                activityInfo = getPackageManager().getActivityInfo(componentName, 0);
                            } catch (PackageManager.NameNotFoundException e) {
                            }

                            // CamLock itself, the resolved settings app and this app are never
                            // closed, even if they hold the camera permission.
                            if (!event.getPackageName().toString().equalsIgnoreCase("com.zallaren.camlock") && blockedPackages.contains(event.getPackageName().toString()) &&
                                    !event.getPackageName().toString().equalsIgnoreCase(settingsPackage) && !event.getPackageName().toString().equalsIgnoreCase(getPackageName())) {
                                // For exempt packages only the listed activities are closed; other
                                // screens of the same app stay open.
                                if (AppConstants.cameraExemptPackages.contains(event.getPackageName().toString())) {
                                    if (AppConstants.cameraExemptActivities.contains(activityInfo.name)) {
                                        blockScreen();
                                        pressBack(true);
                                    }
                                } else {
                                    blockScreen();
                                    pressBack(true);
                                }
                            }
                        }
                    }
                }

                if(PrefsStore.isHardenInstall(this)) {
                    if (event.getPackageName().toString().equalsIgnoreCase("com.android.settings") || event.getPackageName().toString().equalsIgnoreCase("com.miui.securitycenter")
                            || event.getPackageName().toString().equalsIgnoreCase("com.android.wantjoin.settings")) {
                        AppLogger.logInfo("Interest STATE");

                        String interestEvent = "NA";
                        // The label lets the first keyword hit stop both loops; "NA" falls through
                        // to the default case.
                        textLoop:
                        for (CharSequence currentText : event.getText()) {
                            for (String item : settingsKeywords) {
                                if (currentText.toString().toLowerCase().contains(item.toLowerCase())) {
                                    interestEvent = item;
                                    break textLoop;
                                }
                            }
                        }

                        // Cases must be the lowercase form of settingsKeywords entries, because
                        // the switch compares lowercased text.
                        switch (interestEvent.toLowerCase()) {
                            case "users":
                            case "multiple users":
                            case "camlock":
                                pressBack(true);
                                break;
                            case "app info":
                                AccessibilityNodeInfo targetNode = findNodeByText(event.getSource(), "CamLock", 0);
                                // Back is pressed only when the App info screen shows both CamLock
                                // and a force-stop control. App info for other apps is left alone.
                                if (targetNode != null && findNodeByText(event.getSource(), "Force stop", 0) != null) {
                                    pressBack(true);
                                }
                                break;
                            case "storage":
                                targetNode = findNodeByText(event.getSource(), "CamLock", 0);
                                if (targetNode != null && findNodeByText(event.getSource(), "clear storage", 0) != null) {
                                    pressBack(true);
                                }
                                break;
                            case "modify system settings":
                            case "draw over other apps":
                            case "display over other apps":
                            case "appear on top":
                            case "change system settings":
                                // On Samsung the whole event handling ends here, skipping the
                                // remaining checks for this event.
                                if (Build.MANUFACTURER.equalsIgnoreCase("Samsung")) {
                                    return;
                                } else {
                                    targetNode = findNodeByText(event.getSource(), "CamLock", 0);
                                    // Back is pressed only while CamLock's overlay or settings
                                    // permission is not shown as granted, i.e. no "Allowed" or
                                    // "Yes" node is found.
                                    if (targetNode != null && findNodeByText(event.getSource(), "Allowed", 0) == null
                                            && findNodeByText(event.getSource(), "Yes", 0) == null) {
                                        pressBack(true);
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                    } else if (event.getPackageName().toString().equalsIgnoreCase("com.google.android.packageinstaller") || event.getPackageName().toString().equalsIgnoreCase("com.android.packageinstaller")) {
                        AccessibilityNodeInfo targetNode = findNodeByText(event.getSource(), "CamLock", 0);
                        if (targetNode != null) {
                            // Cancel is clicked first, then pressBack(false) only schedules the
                            // relaunch without a second back.
                            AccessibilityNodeInfo targetNode2 = findNodeByText(event.getSource(), "Cancel", 0);
                            if (targetNode2 != null) {
                                targetNode2.performAction(AccessibilityNodeInfo.ACTION_CLICK);
                                pressBack(false);
                            }
                        }
                    } else if (event.getPackageName().toString().equalsIgnoreCase("com.miui.securitycore")) {
                        // Assumes the event has at least one text entry. An empty list throws, and
                        // the outer catch logs it.
                        String interestEvent = event.getText().get(0).toString().toLowerCase();
                        String temp = "Second Space".toLowerCase();
                        if (interestEvent.contains(temp)) {
                            pressBack(true);
                        }
                    } else if (event.getPackageName().toString().equalsIgnoreCase("com.miui.securitycenter") && event.getClassName().toString().equalsIgnoreCase("com.miui.optimizemanage.memoryclean.LockAppManageActivity")) {
                        String interestEvent = event.getText().get(0).toString().toLowerCase();
                        String temp = "Lock apps".toLowerCase();
                        if (interestEvent.contains(temp)) {
                            pressBack(true);
                        }
                    } else if (event.getPackageName().toString().equalsIgnoreCase("com.miui.cleanmaster") && event.getClassName().toString().equalsIgnoreCase("com.miui.optimizecenter.deepclean.installedapp.InstalledAppsActivity")) {
                        String interestEvent = event.getText().get(0).toString().toLowerCase();
                        String temp = "Apps".toLowerCase();
                        if (interestEvent.contains(temp)) {
                            pressBack(true);
                        }
                    } else if (event.getPackageName().toString().equalsIgnoreCase("com.samsung.accessibility")) {
                        String interestEvent = event.getText().get(0).toString();
                        String temp = "CamLock";
                        if (interestEvent.equalsIgnoreCase(temp)) {
                            pressBack(true);
                        }
                    }

                }
                if (event.getPackageName().toString().equalsIgnoreCase("com.miui.securitycore") && event.getClassName().toString().equalsIgnoreCase("com.miui.securityspace.ui.activity.PrivateSpaceMainActivity")) {
                    String interestEvent = event.getText().get(0).toString().toLowerCase();
                    String temp = "Apps".toLowerCase();
                    // no action is taken on the private space screen
                    interestEvent.contains(temp);
                }
            } else if(event.getEventType() == AccessibilityEvent.TYPE_VIEW_CLICKED) {
                if(PrefsStore.isHardenInstall(this)) {
                    AppLogger.logInfo("Interest Event: CLICKED"
                            + " pkg: "
                            + event.getPackageName().toString()
                            + " class: " + event.getClassName().toString()
                            + " text:" + event.getText());

                    // Click events catch adding a user or guest from Settings or the
                    // quick-settings panel.
                    if (event.getPackageName().toString().equalsIgnoreCase("com.android.settings") || event.getPackageName().toString().equalsIgnoreCase("com.android.systemui")) {
                        if (containsText(event.getText(), "Add user") || containsText(event.getText(), "Add guest")) {
                            pressBack(true);
                        }
                    }
                }
            }
        } catch (Exception e) {
            AppLogger.logException(e);
            AppLogger.logInfo("Crash:: " + e.getMessage());
        }
    }

    /**
     * Case-insensitive substring test over every entry. Returns false for an empty list.
     */
    public final boolean containsText(List<CharSequence> list, String text) {
        for (CharSequence currentText : list) {
            final String temp = text.toLowerCase();
            if (currentText.toString().toLowerCase().contains(temp)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public void onInterrupt() {

    }

    @Override
    public void onServiceConnected() {
        AppLogger.logInfo("Service Connected");
        AccessibilityServiceInfo info = new AccessibilityServiceInfo();
        // Window content changes are subscribed to but ignored by onAccessibilityEvent; only state
        // changes and clicks are handled.
        info.eventTypes = AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED | AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED | AccessibilityEvent.TYPE_VIEW_CLICKED;
        info.feedbackType = AccessibilityServiceInfo.FEEDBACK_GENERIC;
        setServiceInfo(info);
        serviceInstance = this;
        try {
            // The camera service is started only after the user has passed the Continue step and
            // only if it is not already running.
            if(!CameraBlockService.isRunning() && PrefsStore.isContinueClicked(this)) {
                AppLogger.logInfo("Starting block camera service");
                Intent intent = new Intent(this, CameraBlockService.class);
                // From Android O, background apps must start services as foreground services.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForegroundService(intent);
                } else {
                    startService(intent);
                }
            }
        } catch(Exception ex) {
            AppLogger.logException(ex);
        }
    }

    @Override
    public void onRebind(Intent intent) {
        AppLogger.logInfo("AService Rebind");
        super.onRebind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        AppLogger.logInfo("AService Unbind");
        return super.onUnbind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }


    /**
     * back=false skips the back action but still schedules the launcher task. Each call posts
     * another run 1000 ms later.
     */
    public void pressBack(boolean back) {
        try {
            if(back) {
                performGlobalAction(GLOBAL_ACTION_BACK);

                AppLogger.logInfo("Interest pressed BACK");
            }
            // Looper.myLooper() is the main looper here because accessibility callbacks arrive on
            // the main thread.
            new Handler(Looper.myLooper()).postDelayed(HardenInstallLauncher.instance, 1000);
        }
        catch (Exception e){
            AppLogger.logException(e);
        }
    }

    /**
     * Depth-first search for the first descendant whose text contains the given text, ignoring
     * case. The node itself is not tested. The depth value is only used in log lines.
     */
    public final AccessibilityNodeInfo findNodeByText(AccessibilityNodeInfo node, String text, int depth) {
        if(node == null) {
            return null;
        }

        final int count = node.getChildCount();
        for (int i = 0; i < count; i++) {
            final AccessibilityNodeInfo currentNode = node.getChild(i);
            if(currentNode != null) {
                AppLogger.logInfo(" Interest Nesting" + depth + " Class&Text" + currentNode.getClassName() + " : " + currentNode.getText());


                if (currentNode.getText() != null && currentNode.getText().toString().toLowerCase().contains(text.toLowerCase())) {
                    return currentNode;
                } else {
                    if (currentNode.getChildCount() > 0) {
                        // The recursive call receives the old depth, but depth stays incremented
                        // for later siblings. Two nested siblings at depth 0 therefore log their
                        // children as 0 and then 1.
                        depth += 1;
                        final AccessibilityNodeInfo found = findNodeByText(currentNode, text, depth - 1);
                        if (found != null) {
                            return found;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Does nothing while CamLock is in front. Otherwise it presses back and, 200 ms later, runs
     * the home-and-lock task. Callers also call pressBack, so two back actions are sent.
     */
    public final void blockScreen() {
        if (!currentPackage.equalsIgnoreCase("com.zallaren.camlock")) {
            if(serviceInstance != null) {
                serviceInstance.performGlobalAction(GLOBAL_ACTION_BACK);
            }
            new Handler(Looper.myLooper()).postDelayed(new HomeAndLockTask(this), 200);
        }
    }
}
