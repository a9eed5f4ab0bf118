/*
 * Runnable that shows a long toast announcing exit from the time fence and that admin policies
 * will be revoked. It can be posted to a looper thread.
 */
package app.telravex;

import android.content.Context;
import android.widget.Toast;

public final class ExitTelravexToast implements Runnable {
    public final Context context;

    @Override
    public final void run() {
        Toast.makeText(this.context, "Exiting Time Fence..Admin policies will be revoked...", Toast.LENGTH_LONG).show();
    }

    public ExitTelravexToast(Context context) {
        this.context = context;
    }
}
