package app.telravex;

import android.content.Intent;

import com.zallaren.blockcamera.BlockCamApplication;
import com.zallaren.blockcamera.LockService;
import com.zallaren.blockcamera.telravex.TelravexReceiver;

public final class StopLockServiceTask implements Runnable {
    public static final StopLockServiceTask instance = new StopLockServiceTask();

    @Override
    public final void run() {
        // reading the static field makes sure TelravexReceiver is initialized
        int i = TelravexReceiver.DEFAULT_VALUE;
        Intent intent = new Intent(BlockCamApplication.appContext, LockService.class);
        BlockCamApplication.appContext.stopService(intent);
    }
}
