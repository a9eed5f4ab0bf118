/*
 * Shared stateless Runnable that stops LockService through the application context. If the service
 * is not running, the stop request has no effect.
 */
package app.telravex;

import android.content.Intent;

import com.zallaren.blockcamera.BlockCamApplication;
import com.zallaren.blockcamera.LockService;

public final class StopLockServiceTask implements Runnable {
    public static final StopLockServiceTask instance = new StopLockServiceTask();

    @Override
    public final void run() {
        Intent intent = new Intent(BlockCamApplication.appContext, LockService.class);
        BlockCamApplication.appContext.stopService(intent);
    }
}
