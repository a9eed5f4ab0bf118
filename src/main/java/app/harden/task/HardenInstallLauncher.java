package app.harden.task;

import android.content.Intent;

import com.zallaren.blockcamera.BlockCamApplication;
import com.zallaren.blockcamera.accessibility.WindowChangeEvents;
import com.zallaren.blockcamera.ui.HardenInstallActivity;

/**
 * Stateless task held as a single shared instance so callers can post it without allocating.
 */
public final class HardenInstallLauncher implements Runnable {
    public static final HardenInstallLauncher instance = new HardenInstallLauncher();

    @Override
    public final void run() {
        String tag = WindowChangeEvents.TAG;
        Intent intent2 = new Intent(BlockCamApplication.appContext, HardenInstallActivity.class);
        // The flag value is kept as it stands; starting an activity from the application context
        // outside an activity needs a new-task flag among them.
        intent2.setFlags(813694976);
        BlockCamApplication.appContext.startActivity(intent2);
    }
}
