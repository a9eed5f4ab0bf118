/*
 * Stand-in for Google Play services' geofencing service, which is absent under Robolectric.
 * A GeofencingClient that keeps every request it is asked to add (with its PendingIntent) and every id list it is
 * asked to remove, and answers each call with a completed Task. The nested Robolectric shadow of LocationServices
 * hands this client to the app's LocationServices.getGeofencingClient(...) calls; a test enables it with
 * @Config(shadows = RecordingGeofencingClient.ShadowLocationServices.class,
 *         instrumentedPackages = "com.google.android.gms.location.LocationServices").
 */
package playservices;

import android.app.PendingIntent;
import android.content.Context;

import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

public class RecordingGeofencingClient extends GeofencingClient {
    public static RecordingGeofencingClient last;
    public final List<GeofencingRequest> added = new ArrayList<>();
    public final List<PendingIntent> intents = new ArrayList<>();
    public final List<List<String>> removed = new ArrayList<>();

    public RecordingGeofencingClient(Context context) {
        super(context);
    }

    @Override
    public Task<Void> addGeofences(GeofencingRequest request, PendingIntent pendingIntent) {
        added.add(request);
        intents.add(pendingIntent);
        return Tasks.forResult(null);
    }

    @Override
    public Task<Void> removeGeofences(List<String> ids) {
        removed.add(new ArrayList<>(ids));
        return Tasks.forResult(null);
    }

    @Implements(LocationServices.class)
    public static class ShadowLocationServices {
        @Implementation
        public static GeofencingClient getGeofencingClient(Context context) {
            // Hands every caller one shared client and ignores later contexts, whereas
            // LocationServices makes a new client on each call.
            if (last == null) {
                last = new RecordingGeofencingClient(context);
            }
            return last;
        }
    }
}
