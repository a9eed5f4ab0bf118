/*
 * Runnable that shows a long toast announcing entry into the time fence and that admin policies
 * will apply. Being a Runnable, it can be posted to a looper thread.
 */
package app.telravex;

import android.content.Context;
import android.widget.Toast;

public final class EnterTelravexToast implements Runnable {
    public final Context context;

    @Override
    public final void run() {
        Toast.makeText(this.context, "Entering Time Fence..Admin policies will be applied...", Toast.LENGTH_LONG).show();
    }

    public EnterTelravexToast(Context context) {
        this.context = context;
    }
}
