package app.geofence;

import android.content.Intent;

import com.zallaren.blockcamera.BlockCamApplication;
import com.zallaren.blockcamera.LockService;
import com.zallaren.blockcamera.geofencing.GeofenceBroadcastReceiver;

/**
 * Stops the lock service. stopService on a service that is not running has no effect.
 */
public final class LockServiceStopper implements Runnable {
    public static final LockServiceStopper instance = new LockServiceStopper();

    @Override
    public final void run() {
        // The local is never used.
        int i = GeofenceBroadcastReceiver.DEFAULT_VALUE;
        BlockCamApplication.appContext.stopService(new Intent(BlockCamApplication.appContext, LockService.class));
    }
}
