package app;

import com.zallaren.blockcamera.BlockCamApplication;

import e.c.a.b.i.d_2;
import e.c.a.b.i.i_2;

import app.log.AppLogger;

public class FcmTokenListener implements d_2<String> {

    public FcmTokenListener(BlockCamApplication application) {}

    @Override
    public void a(i_2<String> task) {

        if (task.l()) {
            String token = task.h();
        } else {
            AppLogger.logInfo(new StringBuilder().append("Fetching FCM registration token failed").
                    append(task.g().toString()).toString()
            );
        }
    }
}
