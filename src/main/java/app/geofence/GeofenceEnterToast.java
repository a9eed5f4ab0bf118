/*
 * A Runnable that shows a long toast saying admin policies apply on geofence entry; it must run on
 * a thread with a Looper.
 */
package app.geofence;

import android.content.Context;
import android.widget.Toast;

public final class GeofenceEnterToast implements Runnable {
    public final Context context;

    public GeofenceEnterToast(Context context) {
        this.context = context;
    }

    @Override
    public final void run() {
        Toast.makeText(this.context, "Entering geofence..Admin policies will be applied...", Toast.LENGTH_LONG).show();
    }
}
