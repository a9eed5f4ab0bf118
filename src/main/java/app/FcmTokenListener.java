package app;

import com.zallaren.blockcamera.BlockCamApplication;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import app.log.AppLogger;

/**
 * Stores the messaging registration token once the fetch task completes. The application argument
 * is not kept.
 */
public class FcmTokenListener implements OnCompleteListener<String> {

    public FcmTokenListener(BlockCamApplication application) {}

    @Override
    public void onComplete(Task<String> task) {

        if (task.isSuccessful()) {
            String token = task.getResult();
            PrefsStore.putString("fcmtoken", token);
        } else {
            // On failure this only logs, so any previously stored token stays in place.
            AppLogger.logInfo(new StringBuilder().append("Fetching FCM registration token failed").
                    append(task.getException().toString()).toString()
            );
        }
    }
}
