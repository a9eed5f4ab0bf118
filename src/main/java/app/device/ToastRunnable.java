/*
 * Runnable that shows the given message as a short Toast when run. It is meant to be posted to a
 * thread with a looper, such as the main thread.
 */
package app.device;

import android.content.Context;
import android.widget.Toast;

public final class ToastRunnable implements Runnable {
    public final Context context;
    public final String message;


    public ToastRunnable(final Context context, final String message) {
        this.context = context;
        this.message = message;
    }

    @Override
    public void run() {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();

    }
}
