/*
 * A shared Runnable, reached through its single instance, that sends the user to the home screen
 * and then starts LockService through the application context held by BlockCamApplication. Its
 * order is a back action from the accessibility service when one is connected, then the home
 * launch, then the service start.
 */
package app.geofence;

import android.accessibilityservice.AccessibilityService;
import android.content.Intent;
import android.os.Build;

import com.zallaren.blockcamera.BlockCamApplication;
import com.zallaren.blockcamera.LockService;
import com.zallaren.blockcamera.accessibility.WindowChangeEvents;

public final class GeofenceHomeLockTask implements Runnable {
    public static final GeofenceHomeLockTask instance = new GeofenceHomeLockTask();

    @Override
    public final void run() {
        AccessibilityService accessibilityService2 = WindowChangeEvents.serviceInstance;
        // Back is pressed only while the accessibility service is connected. Home and
        // the lock service are started either way.
        if (accessibilityService2 != null) {
            accessibilityService2.performGlobalAction(AccessibilityService.GLOBAL_ACTION_BACK);
        }
        // NEW_TASK is required because the home activity is started from the application context
        // and not from an activity.
        Intent intent2 = new Intent("android.intent.action.MAIN");
        intent2.addCategory("android.intent.category.HOME");
        intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        BlockCamApplication.appContext.startActivity(intent2);
        Intent intent3 = new Intent(BlockCamApplication.appContext, LockService.class);
        // From API 26 a background app must use startForegroundService, and LockService then has
        // to call startForeground promptly.
        if (Build.VERSION.SDK_INT >= 26) {
            BlockCamApplication.appContext.startForegroundService(intent3);
        } else {
            BlockCamApplication.appContext.startService(intent3);
        }
    }
}
