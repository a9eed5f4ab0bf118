package app;

import android.widget.Toast;

import com.zallaren.blockcamera.BlockCamApplication;

/**
 * Uses the application context, so it can be posted from services. It must run on a thread with a
 * Looper.
 */
public final class ToastRunnable implements Runnable {

    public final String message;

    public ToastRunnable(String str) {
        this.message = str;
    }

    @Override
    public void run() {
        Toast.makeText(BlockCamApplication.appContext, this.message, Toast.LENGTH_SHORT).show();
    }
}
