package app;

import android.content.Intent;
import android.os.Build;

import com.zallaren.blockcamera.BlockCamApplication;
import com.zallaren.blockcamera.CameraBlockService;
import com.zallaren.blockcamera.LockService;

/**
 * Shows the home screen first, then starts the lock service.
 */
public final class HomeLauncher implements Runnable {

    public final CameraBlockService service;

    public HomeLauncher(CameraBlockService owner) {
        this.service = owner;
    }

    @Override
    public final void run() {
        Intent homeIntent = new Intent(Intent.ACTION_MAIN);
        homeIntent.addCategory(Intent.CATEGORY_HOME);
        // NEW_TASK is required because the activity is started from a service context, not from an
        // activity.
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.service.startActivity(homeIntent);
        Intent lockIntent = new Intent(this.service, LockService.class);
        // From Android O on the lock service has to be started as a foreground service
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            BlockCamApplication.appContext.startForegroundService(lockIntent);
        } else {
            BlockCamApplication.appContext.startService(lockIntent);
        }
    }
}
