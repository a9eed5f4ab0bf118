/*
 * A shared Runnable, used through its single instance, that opens HardenInstallActivity from the
 * application context.
 */
package app.harden.task;

import android.content.Intent;

import com.zallaren.blockcamera.BlockCamApplication;
import com.zallaren.blockcamera.ui.HardenInstallActivity;

public final class HardenInstallLauncher implements Runnable {
    public static final HardenInstallLauncher instance = new HardenInstallLauncher();

    @Override
    public final void run() {
        Intent intent = new Intent(BlockCamApplication.appContext, HardenInstallActivity.class);
        // Starting an activity from the application context needs NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        // SINGLE_TOP reuses the activity when it is already on top, and EXCLUDE_FROM_RECENTS keeps
        // its task out of the recents list.
        BlockCamApplication.appContext.startActivity(intent);
    }
}
