/*
 * A Runnable that shows a long toast saying admin policies are revoked on geofence exit; it must
 * run on a thread with a Looper.
 */
package app.geofence;

import android.content.Context;
import android.widget.Toast;

public final class GeofenceExitToast implements Runnable {
    public final Context context;

    public GeofenceExitToast(Context context) {
        this.context = context;
    }

    @Override
    public final void run() {
        Toast.makeText(this.context, "Exiting geofence..Admin policies will be revoked...", Toast.LENGTH_LONG).show();
    }
}
