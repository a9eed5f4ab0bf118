/*
 * A Runnable bound to one WindowChangeEvents accessibility service that sends the user to the home
 * screen and then starts LockService, using that service as the Context. Unlike
 * GeofenceHomeLockTask, it performs no back action first.
 */
package app.harden.task;

import android.accessibilityservice.AccessibilityService;
import android.content.Intent;
import android.os.Build;

import com.zallaren.blockcamera.LockService;
import com.zallaren.blockcamera.accessibility.WindowChangeEvents;

import java.util.Objects;

public final class HomeAndLockTask implements Runnable {
    public final WindowChangeEvents windowChangeEvents;

    public HomeAndLockTask(WindowChangeEvents windowChangeEvents2) {
        this.windowChangeEvents = windowChangeEvents2;
    }

    @Override
    public final void run() {
        AccessibilityService windowChangeEvents2 = this.windowChangeEvents;
        // A null service throws NullPointerException here, before any intent is sent.
        Objects.requireNonNull(windowChangeEvents2);
        Intent intent2 = new Intent("android.intent.action.MAIN");
        intent2.addCategory("android.intent.category.HOME");
        intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        windowChangeEvents2.startActivity(intent2);
        Intent intent3 = new Intent(windowChangeEvents2, LockService.class);
        // From API 26 the service must be started as a foreground service.
        if (Build.VERSION.SDK_INT >= 26) {
            windowChangeEvents2.startForegroundService(intent3);
        } else {
            windowChangeEvents2.startService(intent3);
        }
    }
}
