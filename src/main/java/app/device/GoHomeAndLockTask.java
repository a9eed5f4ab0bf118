/*
 * Singleton task that leaves the current screen and starts the lock service. When the
 * WindowChangeEvents accessibility service is running, it first presses Back through that service.
 * It then opens the home screen and starts LockService from the application context.
 */
package app.device;

import android.accessibilityservice.AccessibilityService;
import android.content.Intent;
import android.os.Build;

import com.zallaren.blockcamera.BlockCamApplication;
import com.zallaren.blockcamera.LockService;
import com.zallaren.blockcamera.accessibility.WindowChangeEvents;

public final class GoHomeAndLockTask implements Runnable {
    public static final GoHomeAndLockTask instance = new GoHomeAndLockTask();

    @Override
    public final void run() {
        // Press back through the accessibility service, if it is running
        AccessibilityService service = WindowChangeEvents.serviceInstance;
        if (service != null) {
            service.performGlobalAction(AccessibilityService.GLOBAL_ACTION_BACK);
        }

        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        // NEW_TASK is required because the application context is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        BlockCamApplication.appContext.startActivity(intent);

        Intent lockIntent = new Intent(BlockCamApplication.appContext, LockService.class);

        // From Android 8 (API 26), a service started from the background must go through
        // startForegroundService and then call startForeground promptly.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            BlockCamApplication.appContext.startForegroundService(lockIntent);
        } else {
            BlockCamApplication.appContext.startService(lockIntent);
        }
    }
}
