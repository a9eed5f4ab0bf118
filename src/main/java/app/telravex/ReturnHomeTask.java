/*
 * Shared single-instance Runnable that moves the user off the current screen. It sends a global
 * back action through the accessibility service when one is set, launches the home screen, and
 * then starts LockService.
 */
package app.telravex;

import android.accessibilityservice.AccessibilityService;
import android.content.Intent;
import android.os.Build;

import com.zallaren.blockcamera.BlockCamApplication;
import com.zallaren.blockcamera.LockService;
import com.zallaren.blockcamera.accessibility.WindowChangeEvents;

public final class ReturnHomeTask implements Runnable {
    public static final ReturnHomeTask instance = new ReturnHomeTask();

    @Override
    public final void run() {
        AccessibilityService accessibilityService = WindowChangeEvents.serviceInstance;
        // When serviceInstance is null, the back action is skipped, but the home launch and
        // service start below still happen.
        if (accessibilityService != null) {
            accessibilityService.performGlobalAction(AccessibilityService.GLOBAL_ACTION_BACK);
        }
        Intent intent = new Intent("android.intent.action.MAIN");
        intent.addCategory("android.intent.category.HOME");
        // NEW_TASK is required because the home activity is started from the application context,
        // not from an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        BlockCamApplication.appContext.startActivity(intent);
        Intent serviceIntent = new Intent(BlockCamApplication.appContext, LockService.class);
        // From API 26 on, startForegroundService is used. Below that level, the plain startService
        // call handles the same intent.
        if (Build.VERSION.SDK_INT >= 26) {
            BlockCamApplication.appContext.startForegroundService(serviceIntent);
        } else {
            BlockCamApplication.appContext.startService(serviceIntent);
        }
    }
}
