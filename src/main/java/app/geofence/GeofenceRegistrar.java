/*
 * Builds circular geofences from comma-separated latitude, longitude, radius and name strings in
 * PrefsStore and registers them with Play services location, all inside the constructor. Each
 * fence reports enter and exit transitions to GeofenceBroadcastReceiver through one broadcast
 * PendingIntent. Registration happens only when fine location permission is granted, and its
 * asynchronous outcome is only logged. The constructor also sets the static appContext from
 * BlockCamApplication, so each new instance overwrites it.
 */
package app.geofence;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.zallaren.blockcamera.BlockCamApplication;
import com.zallaren.blockcamera.geofencing.GeofenceBroadcastReceiver;

import app.AppUtils;
import app.PrefsStore;
import app.device.DeviceJobProcessor;
import app.log.AppLogger;

import java.util.ArrayList;
import java.util.List;

public class GeofenceRegistrar {
    /**
     * Static and shared by all instances; reassigned on every construction.
     */
    public static Context appContext;
    /**
     * Filled by the constructor with one fence per stored entry, in stored order.
     */
    public ArrayList<Geofence> geofences = new ArrayList<>();

    public GeofencingClient geofencingClient;

    /**
     * Created lazily during registration and reused by this instance afterwards.
     */
    public PendingIntent pendingIntent;

    public GeofenceRegistrar(GeofencingClient geofencingClient) {
        this.geofencingClient = geofencingClient;
        appContext = BlockCamApplication.appContext;
        ArrayList<String> arrayList2 = new ArrayList<>();
        ArrayList<String> arrayList3 = new ArrayList<>();
        ArrayList<String> arrayList1 = new ArrayList<>();
        ArrayList<String> arrayList4 = new ArrayList<>();
        // Latitudes, longitudes, radii and names are stored as parallel comma-separated lists
        if (!AppUtils.isBlank(PrefsStore.getString("geofencelat", "")) && !AppUtils.isBlank(PrefsStore.getString("geofencelong", "")) && !AppUtils.isBlank(PrefsStore.getString("geofenceradius", "")) && !AppUtils.isBlank(PrefsStore.getGeofenceName(appContext))) {
            arrayList2 = AppUtils.splitCsv(PrefsStore.getString("geofencelat", ""));
            arrayList3 = AppUtils.splitCsv(PrefsStore.getString("geofencelong", ""));
            arrayList1 = AppUtils.splitCsv(PrefsStore.getString("geofenceradius", ""));
            arrayList4 = AppUtils.splitCsv(PrefsStore.getGeofenceName(appContext));
        }
        // The loop is bounded by the latitude list, so a shorter name, longitude or radius list
        // makes get throw IndexOutOfBoundsException.
        for (int i = 0; i < arrayList2.size(); i++) {
            ArrayList<Geofence> arrayList = this.geofences;
            // The stored name becomes the fence request ID, so two entries with the same name
            // share an ID.
            String str = arrayList4.get(i);
            DeviceJobProcessor.checkNotNull(str, "Request ID can't be set to null");
            // Values are parsed as float and then widened, so precision is about seven significant
            // digits; for example "12.3456789" parses to roughly 12.345679.
            double d1 = Float.parseFloat(arrayList2.get(i));
            double d2 = Float.parseFloat(arrayList3.get(i));
            float f = Float.parseFloat(arrayList1.get(i));
            // The checks allow latitude in [-90, 90], longitude in [-180, 180] and a radius
            // strictly above zero.
            DeviceJobProcessor.checkArgumentWithMessage(!(d1 < -90.0D) && d1 <= 90.0D,
                    new StringBuilder(42).append("Invalid latitude: ").append(d1).toString());
            DeviceJobProcessor.checkArgumentWithMessage(!(d2 < -180.0D) && d2 <= 180.0D,
                    new StringBuilder(43).append("Invalid longitude: ").append(d2).toString());
            DeviceJobProcessor.checkArgumentWithMessage(f > 0.0F,
                    new StringBuilder(31).append("Invalid radius: ").append(f).toString());
            // Each fence reports both entering and exiting and never expires.
            arrayList.add(new Geofence.Builder().setRequestId(str).setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT).setCircularRegion(d1, d2, f).setExpirationDuration(Geofence.NEVER_EXPIRE).build());
        }
        // Without fine location permission the fences are built but not registered, and nothing is
        // logged.
        if (ContextCompat.checkSelfPermission(BlockCamApplication.appContext, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
            GeofencingClient client = this.geofencingClient;
            ArrayList<Geofence> validGeofences = new ArrayList<>();
            List list = this.geofences;
            // Null entries are skipped, and the check below needs at least one fence left.
            if (list != null && !list.isEmpty()) {
                for (Geofence geofence : (List<Geofence>) list) {
                    if (geofence != null) {
                        DeviceJobProcessor.checkNotNull(geofence, "geofence can't be null.");
                        validGeofences.add(geofence);
                    }
                }
            }
            DeviceJobProcessor.checkArgumentWithMessage(!validGeofences.isEmpty(), "No geofence has been added to this request.");
            Context context = appContext;
            PendingIntent pendingIntent1 = this.pendingIntent;
            if (pendingIntent1 == null) {
                Intent intent = new Intent(context, GeofenceBroadcastReceiver.class);
                int flags = PendingIntent.FLAG_UPDATE_CURRENT;
                // On API 31 and above a PendingIntent must state its mutability; the existing
                // comment gives the combined flags, and mutability lets location services add
                // event extras.
                if (Build.VERSION.SDK_INT >= 31) {
                    // FLAG_UPDATE_CURRENT | FLAG_MUTABLE
                    flags = 167772160;
                }
                // Request code 0 with the same receiver intent yields a matching system token
                // across instances, and FLAG_UPDATE_CURRENT refreshes its extras.
                pendingIntent1 = PendingIntent.getBroadcast(context, 0, intent, flags);
                this.pendingIntent = pendingIntent1;
            }
            // With both initial triggers, a fence fires at registration if the device is already
            // inside it, or already outside it.
            GeofencingRequest request = new GeofencingRequest.Builder().setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER | GeofencingRequest.INITIAL_TRIGGER_EXIT).addGeofences(validGeofences).build();
            // This call is asynchronous, so the constructor returns before success or failure is
            // known; both listeners run on the main thread.
            Task<Void> task = client.addGeofences(request, pendingIntent1);
            OnSuccessListener<Void> successListener = new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void param1Object) {
                    AppLogger.logInfo("Geofence added successfully...");
                }
            };
            task.addOnSuccessListener(TaskExecutors.MAIN_THREAD, successListener);
            task.addOnFailureListener(TaskExecutors.MAIN_THREAD, new OnFailureListener() {
                @Override
                public void onFailure(Exception param1Exception) {
                    AppLogger.logInfo("Geofence addition failed...");
                }
            });
        }
    }

}
