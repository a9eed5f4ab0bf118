/*
 * A shared Runnable that stops LockService through the application context; if the service is not
 * running, the stop call does nothing.
 */
package app.geofence;

import android.content.Intent;

import com.zallaren.blockcamera.BlockCamApplication;
import com.zallaren.blockcamera.LockService;

public final class LockServiceStopper implements Runnable {
    public static final LockServiceStopper instance = new LockServiceStopper();

    @Override
    public final void run() {
        BlockCamApplication.appContext.stopService(new Intent(BlockCamApplication.appContext, LockService.class));
    }
}
