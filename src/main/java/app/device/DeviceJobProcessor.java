/*
 * Handles the jobs a server sends to this camera-blocking agent and builds the replies, each
 * wrapped by sendResponse in a subTopic/data envelope and published through MqttConnector. Device
 * identity, settings and fence data live in PrefsStore. Time-fence and geofence payloads are
 * parsed, saved there as comma-separated parallel lists and turned into AlarmManager alarms or
 * location start/stop calls. Weekly alarm request codes are recorded in the TelraVexAlarm table so
 * that a later job can cancel them all. General helpers sit alongside: blocking waits on Play
 * services Tasks, precondition checks, and a Parcel field reader and writer in which each field
 * starts with an int header whose upper 16 bits hold its size, or all ones followed by a separate
 * size int.
 */
package app.device;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import app.AppConstants;
import app.SetStatusText;
import app.LocationStarter;
import app.LocationStopper;
import app.PrefsStore;
import app.ToastRunnable;
import app.geofence.GeofenceConfig;
import app.geofence.GeofenceConfigParser;
import app.geofence.GeofenceRegistrar;
import app.telravex.PolicyState;
import app.telravex.TelraVexEntry;

import com.zallaren.blockcamera.BlockCamApplication;
import com.zallaren.blockcamera.CameraBlockService;
import com.zallaren.blockcamera.LockService;
import com.zallaren.blockcamera.MainActivity;
import com.zallaren.blockcamera.accessibility.WindowChangeEvents;
import com.zallaren.blockcamera.telravex.TelravexReceiver;
import com.zallaren.blockcamera.ui.SettingsActivity;
import com.zallaren.camlock.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.checkerframework.checker.nullness.qual.EnsuresNonNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceJobProcessor {

    public static Object mCloudClient;
    /**
     * Lazily filled cache of the watch hardware feature check, shared by isWatchDevice and,
     * through it, isCnGoogleWatch. Null means the check has not run yet.
     */
    public static Boolean isWatch;
    /**
     * Lazily filled cache of the "cn.google" system feature. Only isCnGoogleWatch reads it, and
     * only after the device has been found to be a watch.
     */
    public static Boolean hasCnGoogleFeature;
    public static Boolean cachedBooleanD;
    public static Boolean cachedBooleanE;

    /**
     * Returns the stored device name when it is not blank. Otherwise, and only when the name type
     * is "SetManually", builds a name from employee data and stores it under "device_Name" so
     * later calls return it directly. Name N with id 7 gives "N/7", id 7 alone gives "7", and no
     * id gives "CameraLock" even if a name exists. Any other name type yields an empty string,
     * which is not stored.
     */
    public static String getDeviceName() {
        String deviceName = PrefsStore.getDeviceName(BlockCamApplication.appContext);
        if(app.AppUtils.isBlank(deviceName)){
            if ("SetManually".equalsIgnoreCase(PrefsStore.getDeviceNameType(BlockCamApplication.appContext))) {
               String empID = PrefsStore.getEmpId(BlockCamApplication.appContext);
               String empName = PrefsStore.getEmpName(BlockCamApplication.appContext);
               if(!app.AppUtils.isBlank(empID)){
                   if(!app.AppUtils.isBlank(empName)) {
                       deviceName = empName + "/" + empID;
                   } else {
                       deviceName = empID;
                   }
               } else {
                   deviceName = "CameraLock";
               }
               PrefsStore.putString("device_Name", deviceName);
            } else {
                deviceName = "";
            }
        }
        return deviceName;
    }

    /**
     * Builds the "thingData" message in the same subTopic/data envelope that sendResponse uses,
     * carrying identity fields plus one property object per reported setting. Any exception,
     * including a JSON error, is logged and returns null, so callers must handle a null message.
     */
    public static String buildThingDataJson() {
        try {
            JSONObject root = new JSONObject();
            root.put("subTopic", "thingData");
            
            JSONObject data = new JSONObject();
            data.put("name", getDeviceName());
            data.put("thingId", getThingId(BlockCamApplication.appContext));
            // All whitespace, line breaks included, is removed from the stored customer id before
            // it is sent.
            data.put("customerId", PrefsStore.getCustomerId(BlockCamApplication.appContext).replaceAll("\\s+", "").replaceAll("\n", "").replaceAll("\r", ""));
            // The group path falls back to "Home" when none was stored.
            data.put("groupPath", PrefsStore.getString("grouppath", "Home"));
            data.put("connectorName", BlockCamApplication.appContext.getString(R.string.blockCamera));
            // This stays null if the package lookup fails; org.json's put with a null value
            // removes the key, so connectorVersion is then left out of the message.
            String versionName = null;
            try {
                versionName = BlockCamApplication.appContext.getPackageManager().getPackageInfo(BlockCamApplication.appContext.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            data.put("connectorVersion", versionName);
            data.put("model", Build.MODEL);
            
            JSONArray properties = new JSONArray();
            properties.put(new AccessibilityProperty());
            properties.put(new SecondSpaceProperty());
            properties.put(new MultiUserDisabledProperty());
            properties.put(new OverlayPermissionItem());
            properties.put(new SystemSettingsWriteProperty());
            properties.put(new RuntimePermissionsItem());
            properties.put(new LocationServicesItem());
            properties.put(new BackgroundLocationItem());
            properties.put(new BlockCameraItem());
            properties.put(new UninstallationProperty());
            properties.put(new EmployeeNameItem());
            properties.put(new EmployeeIdItem());
            properties.put(new DeviceDateTimeProperty());
            properties.put(new NetworkTypeProperty());
            properties.put(new DeviceTimeZoneProperty());
            properties.put(new NotesProperty());
            // The time-fence and geofence properties are built from the raw JSON last saved by
            // handleTelraVexJob and handleGeofenceJob, or from null when none has been saved.
            String telravexValue = PrefsStore.getString("telravexValue", null);
            properties.put(new TelraVexItem(telravexValue));
            String geofenceValue = PrefsStore.getString("geoValue", null);
            properties.put(new GeoFenceItem(geofenceValue));
            data.put("properties", properties);
            root.put("data", data);
            
            return root.toString();
        } catch (Exception ex) {
            app.log.AppLogger.logException(ex);
            return null;
        }
    }

    /**
     * Creates a random UUID the first time no id is stored and saves it under "thingId", so the
     * device keeps one identity across calls. handleDeviceDeletion compares incoming ids against
     * the stored value.
     */
    public static String getThingId(Context context) {
        String thingId = PrefsStore.getThingId(context);
        if (app.AppUtils.isBlank(thingId)) {
            thingId = UUID.randomUUID().toString();
            PrefsStore.putString("thingId", thingId);
        }
        return thingId;
    }

    /**
     * Returns true only on a watch that has the "cn.google" system feature and runs an SDK below
     * 26. Both feature checks are cached in static fields after their first call, so later calls
     * skip the PackageManager.
     */
    @TargetApi(Build.VERSION_CODES.O)
    public static boolean isCnGoogleWatch(Context context) {
        if (isWatchDevice(context)) {
            if (hasCnGoogleFeature == null) {
                hasCnGoogleFeature = context.getPackageManager().hasSystemFeature("cn.google");
            }
            if (hasCnGoogleFeature && !isOreoOrLater()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Acts only when the payload's thingId equals the stored one; other ids, blank ids and a
     * missing key are ignored. The DeleteDeviceResponse goes out first, while the connection and
     * the stored thing and customer ids still exist. After that the preference file is cleared,
     * the MQTT client is disconnected and dropped, and PrefsStore is reinitialised. The clear and
     * the disconnect each have their own try, so a failure in one does not skip the other.
     */
    public static void handleDeviceDeletion(JSONObject data) {
        try {
            app.log.AppLogger.logInfo("Processing device deletion " + data.toString());
            if (data.has("thingId") && !app.AppUtils.isBlank(data.getString("thingId"))) {
                // A null stored id makes this call throw; the outer catch logs it and nothing is
                // torn down.
                if (PrefsStore.getThingId(BlockCamApplication.appContext).equals(data.getString("thingId"))) {
                    JSONObject reply = new JSONObject();
                    // getThingId returns the stored id here, already checked equal to the incoming
                    // non-blank id, so no new UUID is created.
                    reply.put("thingId", DeviceJobProcessor.getThingId(BlockCamApplication.appContext));
                    reply.put("customerId", PrefsStore.getCustomerId(BlockCamApplication.appContext));
                    sendResponse("DeleteDeviceResponse", reply);
                    try{
                        BlockCamApplication.appContext.getSharedPreferences("42GearsBlockCameraPref", 0).edit().clear().commit();
                    } catch(Exception e) {
                        app.log.AppLogger.logException(e);
                    }
                    try {
                        MqttConnector.disconnect();
                        MqttConnector.client = null;
                    } catch (Exception e) {
                        app.log.AppLogger.logException(e);
                    }
                    PrefsStore.init(BlockCamApplication.appContext);
                    // Brings MainActivity to the front only when it or the settings screen is
                    // showing, so the user sees the reset state. NEW_TASK is required because the
                    // start comes from the application context.
                    if (MainActivity.isVisible || SettingsActivity.isForeground) {
                        Intent intent = new Intent(BlockCamApplication.appContext, MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        BlockCamApplication.appContext.startActivity(intent);
                    }
                }
            }
        } catch (Exception e) {
            app.log.AppLogger.logException(e);
        }
    }

    /**
     * Reads the new name from "nameChangeJobPayload", stores it, posts the status text update to
     * the main thread and marks the same payload object with isSuccess. Whether or not that
     * worked, the payload is echoed back under the name-change subTopic and thingData is
     * republished. Only when even setting isSuccess to false fails does the method return without
     * replying.
     */
    public static void handleNameChange(JSONObject payload) {
        try {
            JSONObject data = payload.getJSONObject("nameChangeJobPayload");
            app.log.AppLogger.logInfo("New Name is  : " + data.getString(AppConstants.deviceNameKey));
            PrefsStore.putString("device_Name", data.getString(AppConstants.deviceNameKey));
            payload.put("isSuccess", true);
            String newName = data.getString(AppConstants.deviceNameKey);
            // SetStatusText is posted to the main looper, not run on the calling thread.
            new Handler(Looper.getMainLooper()).post(new SetStatusText(newName));
        } catch (Exception ex) {
            try {
                payload.put("isSuccess", false);
                app.log.AppLogger.logException(ex);
            } catch (Exception e) {
                app.log.AppLogger.logException(e);
                return;
            }
        }
        try {
            sendResponse(AppConstants.nameChangeKey, payload);
            MqttConnector.publishThingData(false);
        } catch (Exception e) {
            app.log.AppLogger.logException(e);
        }
    }

    /**
     * Applies each key of "propertyPayload" that matches a normalised property name and ignores
     * the rest. It always replies with "propertyJobResponse", carrying the original job plus
     * isSuccess. isSuccess is true only when every key was handled without an exception; a job
     * without "propertyPayload" gets false.
     */
    public static void handlePropertyJob(JSONObject data) {
        boolean isSuccess = false;
        try {
            app.log.AppLogger.logInfo("Processing Property Job " + data.toString());
            if (data.has("propertyPayload")) {
                try {
                    JSONObject propertyPayload = data.getJSONObject("propertyPayload");
                    Iterator<String> keys = propertyPayload.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        // Keys arrive normalised, so "Block Camera" is compared as "blockcamera".
                        if (key.equals(DeviceJobProcessor.normalizeKey("Block Camera"))) {
                            // The toast appears only when the incoming value differs from the
                            // stored one, so a repeated job is silent.
                            if (PrefsStore.isBlockCamera(BlockCamApplication.appContext) != propertyPayload.getBoolean(key)) {
                                app.AppUtils.showToast(BlockCamApplication.appContext, 0, propertyPayload.getBoolean(key));
                            }
                            PrefsStore.putBoolean("blockCamera", propertyPayload.getBoolean(key));
                            // Turning blocking on while the camera is in use schedules the
                            // go-home-and-lock task 200 ms later on the main thread. Turning it
                            // off while the lock overlay is shown schedules the stop task instead.
                            // Every other combination only updates the stored flag.
                            if (propertyPayload.getBoolean(key) && CameraBlockService.cameraInUse) {
                                Handler handler = new Handler(Looper.getMainLooper());
                                handler.removeCallbacksAndMessages(null);
                                handler.postDelayed(GoHomeAndLockTask.instance, 200);
                            } else if (!propertyPayload.getBoolean(key) && LockService.overlayShown) {
                                try {
                                    Handler handler = new Handler(Looper.getMainLooper());
                                    handler.removeCallbacksAndMessages(null);
                                    handler.postDelayed(StopLockServiceTask.instance, 200);
                                } catch (Exception ex) {
                                    app.log.AppLogger.logException(ex);
                                }
                            }
                        } else if (key.equals(DeviceJobProcessor.normalizeKey("CamLock Agent Uninstallation"))) {
                            if (PrefsStore.isHardenInstall(BlockCamApplication.appContext) != propertyPayload.getBoolean(key)) {
                                app.AppUtils.showToast(BlockCamApplication.appContext, 1, propertyPayload.getBoolean(key));
                            }
                            PrefsStore.putBoolean("hardenInstall", propertyPayload.getBoolean(key));
                        } else if (key.equals(DeviceJobProcessor.normalizeKey("Time Fence"))) {
                            // The whole payload is passed because each fence handler looks up its
                            // own normalised key in it.
                            handleTelraVexJob(propertyPayload);
                        } else if (key.equals(DeviceJobProcessor.normalizeKey("Geo Fence"))) {
                            handleGeofenceJob(propertyPayload);
                        }
                    }
                    isSuccess = true;
                } catch (Exception e) {
                    app.log.AppLogger.logException(e);
                }
            }
        } catch (Exception e) {
            app.log.AppLogger.logException(e);
        }
        try {
            data.put("isSuccess", isSuccess);
            sendResponse("propertyJobResponse", data);
        } catch (Exception e) {
            app.log.AppLogger.logException(e);
        }
    }

    /**
     * Does nothing unless the payload has a thingId and a non-blank reason. Otherwise shows
     * "Registration failed " plus the reason as a toast on the main thread, sets isLicenseExceeded
     * and disconnects from MQTT. The toast step has its own try, so its failure does not stop the
     * flag and the disconnect.
     */
    public static void handleRegistrationFailure(JSONObject payload) {
        try {
            if (!payload.has("thingId") || !payload.has("reason") ||  app.AppUtils.isBlank(payload.getString("reason")))
                return;
            String message = "Registration failed "+payload.getString("reason");
            try {
                if (BlockCamApplication.appContext != null) {
                    new Handler(Looper.getMainLooper()).post(new ToastRunnable(message));
                }
            } catch (Exception e) {
                app.log.AppLogger.logException(e);
            }
            PrefsStore.putBoolean("isLicenseExceeded", true);
            MqttConnector.disconnect();
        } catch (Exception e) {
            app.log.AppLogger.logException(e);
        }
    }

    /**
     * Needs both thingId and a non-blank secretPassword. It then stores the password, clears
     * isLicenseExceeded and sends "GetSentryKey" with the customer id and the stored FCM token. A
     * non-blank DeviceName is saved both as the device name and as the employee id, and shown in
     * the status text on the main thread.
     */
    public static void handleActivation(JSONObject payload) {
        try {
            if (payload.has("thingId") && payload.has("secretPassword")) {
                if (!app.AppUtils.isBlank(payload.getString("secretPassword"))) {
                    PrefsStore.putString("password", payload.getString("secretPassword"));
                    PrefsStore.putBoolean("isLicenseExceeded", false);
                    JSONObject keyRequest = new JSONObject();
                    keyRequest.put("customerId", PrefsStore.getCustomerId(BlockCamApplication.appContext));
                    keyRequest.put("fcmId", PrefsStore.getString("fcmtoken", null));
                    DeviceJobProcessor.sendResponse("GetSentryKey", keyRequest);
                    if (payload.has("DeviceName") && !app.AppUtils.isBlank(payload.getString("DeviceName"))) {
                        PrefsStore.putString("device_Name", payload.getString("DeviceName"));
                        PrefsStore.putString("empID", payload.getString("DeviceName"));
                        String newName = payload.getString("DeviceName");
                        new Handler(Looper.getMainLooper()).post(new SetStatusText(newName));
                    }
                }
            }
        } catch (Exception e) {
            app.log.AppLogger.logException(e);
        }
    }

    /**
     * Blocks the calling thread until the task finishes and returns its result, or throws
     * CancellationException or ExecutionException as getTaskResult decides. Calling from the main
     * thread throws IllegalStateException at once. An already complete task is answered without
     * registering listeners.
     */
    public static <TResult> TResult awaitTask(com.google.android.gms.tasks.Task<TResult> taskObject) throws InterruptedException, ExecutionException {
        checkNotMainThread();
        checkNotNull(taskObject, "Task must not be null");
        if (taskObject.isComplete()) {
            return getTaskResult(taskObject);
        }
        TaskLatch taskListener = new TaskLatch();
        // The direct executor runs listeners on whatever thread completes the task, so no looper
        // is needed to end the wait.
        Executor taskExecutor = Runnable::run;
        // One listener is registered for success, failure and cancellation, so any outcome reaches
        // it before the latch wait below.
        taskObject.addOnSuccessListener(taskExecutor, taskListener);
        taskObject.addOnFailureListener(taskExecutor, taskListener);
        taskObject.addOnCanceledListener(taskExecutor, taskListener);
        taskListener.latch.await();
        return getTaskResult(taskObject);
    }

    /**
     * Same as awaitTask but gives up after the given time. If the latch is not released in time, a
     * TimeoutException is thrown and the task itself keeps running.
     */
    public static <TResult> TResult awaitTaskTimeout(com.google.android.gms.tasks.Task<TResult> taskObject, long timeout, TimeUnit unit) throws InterruptedException,
            ExecutionException, TimeoutException {
        checkNotMainThread();
        checkNotNull(taskObject, "Task must not be null");
        checkNotNull(unit, "TimeUnit must not be null");
        if (taskObject.isComplete()) {
            return getTaskResult(taskObject);
        }
        TaskLatch taskListener = new TaskLatch();
        Executor taskExecutor = Runnable::run;
        taskObject.addOnSuccessListener(taskExecutor, taskListener);
        taskObject.addOnFailureListener(taskExecutor, taskListener);
        taskObject.addOnCanceledListener(taskExecutor, taskListener);
        if (!taskListener.latch.await(timeout, unit)) {
            throw new TimeoutException("Timed out waiting for Task");
        }
        return getTaskResult(taskObject);
    }

    /**
     * Calls the executor at most maxAttempts times, passing each response to the strategy to get
     * the next request, and returns the last response. With maxAttempts 3 and a strategy that
     * always returns a request: call one, count drops to 2; call two, count 1; call three, count 0
     * and the loop ends. A maxAttempts below 1 makes a single call without asking the strategy.
     */
    public static <TInput, TResult, TException extends Throwable> TResult sendWithRedirects(int maxAttempts, TInput request,
            com.google.android.datatransport.runtime.retries.Function<TInput, TResult, TException> requestExecutor, com.google.android.datatransport.runtime.retries.RetryStrategy<TInput, TResult> retryStrategy) throws TException {
        if (maxAttempts < 1) {
            return requestExecutor.apply(request);
        }
        TResult response;
        do {
            response = requestExecutor.apply(request);
            // The strategy gives the next request to send (the redirect target), or null to stop.
            request = retryStrategy.shouldRetry(request, response);
        } while (request != null && --maxAttempts >= 1);
        return response;
    }

    /**
     * Cancels every alarm recorded in the TelraVexAlarm table, then empties the table. The delete
     * runs in its own try, so rows are removed even when reading or cancelling failed. An empty
     * table returns early, which also skips the delete that would have nothing to remove.
     */
    public static void cancelTelraVexAlarms() {
        try {
            final AlarmManager alarmManager = (AlarmManager) BlockCamApplication.appContext.getSystemService(Context.ALARM_SERVICE);
            SQLiteOpenHelper sqLiteOpenHelper = app.storage.TelraVexDatabase.getInstance();
            Cursor cursor = null;
            ArrayList<String[]> alarms;
            try {
                cursor = sqLiteOpenHelper.getReadableDatabase().query("TelraVexAlarm", null, null, null, null, null, null);
                alarms = app.storage.TelraVexDatabase.readAlarms(cursor);
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
            if (alarms.size() == 0) {
                return;
            }
            // Each row's request code rebuilds the broadcast intent used by scheduleAlarm. Extras
            // take no part in intent matching, so the reqCode and isEntering extras need not be
            // repeated. A row whose code is not a number throws; the exception is logged and the
            // table is still cleared below.
            for (String[] alarmData : alarms) {
                // FLAG_NO_CREATE only looks up an existing intent and never creates one; from API 31
                // it carries the same FLAG_MUTABLE as scheduleAlarm, so that intent matches.
                // alarmData[0] holds the request code stored at insert time.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(BlockCamApplication.appContext, Integer.parseInt(alarmData[0]), new Intent(BlockCamApplication.appContext, TelravexReceiver.class), PendingIntent.FLAG_NO_CREATE | (Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_MUTABLE : 0));
                // no pending intent left for this request code, nothing to cancel
                if (pendingIntent != null) {
                    alarmManager.cancel(pendingIntent);
                }
            }
        } catch (Exception e) {
            app.log.AppLogger.logException(e);
        }
        try {
            app.storage.TelraVexDatabase.getInstance().getWritableDatabase().execSQL("delete from TelraVexAlarm");
        } catch (Exception e2) {
            app.log.AppLogger.logException(e2);
        }
    }

    /**
     * Applies the "Geo Fence" entry of a property payload. It saves the raw JSON, and resets
     * location handling when the enabled flag changed or new fences arrived. It then stores the
     * enabled and alert flags and saves the fences as four comma-separated lists. Parse or JSON
     * errors are logged and leave the later steps undone.
     */
    public static void handleGeofenceJob(JSONObject data) {
        try {
            String str = DeviceJobProcessor.normalizeKey("Geo Fence");
            if (data.has(str)) {
                PrefsStore.putString("geoValue", data.getJSONObject(str).toString());
                GeofenceConfig geofenceConfig = GeofenceConfigParser.parse(data.getJSONObject(str));
                // The stored flag defaults to true, so a first payload with primary false counts
                // as a change.
                if (geofenceConfig.primary != PrefsStore.getBoolean("geofenceenabled", true) || !geofenceConfig.geofences.isEmpty()) {
                    com.google.android.gms.location.GeofencingClient geofencingClient = com.google.android.gms.location.LocationServices.getGeofencingClient(BlockCamApplication.appContext);
                    // The list holds the fence names saved earlier; they are removed just below
                    // (an empty list is skipped, removeGeofences rejects it).
                    ArrayList<String> geofencesList = app.AppUtils.splitCsv(PrefsStore.getGeofenceName(BlockCamApplication.appContext));
                    if (!geofencesList.isEmpty()) geofencingClient.removeGeofences(geofencesList);
                    // Location tracking is started or stopped on the main thread to match the new
                    // enabled flag.
                    if (geofenceConfig.primary) {
                        new Handler(Looper.getMainLooper()).post(LocationStarter.INSTANCE);
                    } else {
                        new Handler(Looper.getMainLooper()).post(LocationStopper.INSTANCE);
                    }
                }
                // Flags are saved even when no fences arrived, so a disable-only payload still
                // turns the feature off.
                PrefsStore.putBoolean("geofenceenabled", geofenceConfig.primary);
                PrefsStore.putBoolean("geofence_notification", geofenceConfig.alertsEnabled);
                // An empty fence list keeps the previously saved lat, long, radius and name lists.
                if (geofenceConfig.geofences.isEmpty()) return;
                String rad = "";
                String lat = "";
                String lng = "";
                String name = "";
                // Builds parallel lists with a comma after every entry but the last. Two fences
                // with ids 3 and 5 give names "CamLockFence3,CamLockFence5". Lat, long and radius
                // follow the same order, so index i in each list describes the same fence.
                for (int count = 0; count < geofenceConfig.geofences.size(); count++) {
                    if (count == geofenceConfig.geofences.size() - 1) {
                        lat = lat + String.valueOf(geofenceConfig.geofences.get(count).latitude);
                        lng = lng + String.valueOf(geofenceConfig.geofences.get(count).longitude);
                        rad = rad + String.valueOf(geofenceConfig.geofences.get(count).radius);
                        name = name + "CamLockFence" + geofenceConfig.geofences.get(count).id;
                    } else {
                        lat = lat + geofenceConfig.geofences.get(count).latitude + ",";
                        lng = lng + geofenceConfig.geofences.get(count).longitude + ",";
                        rad = rad + geofenceConfig.geofences.get(count).radius + ",";
                        name = name + "CamLockFence" + geofenceConfig.geofences.get(count).id + ",";
                    }
                }
                PrefsStore.putString("geofenceradius", rad);
                PrefsStore.putString("geofencelat", lat);
                PrefsStore.putString("geofencelong", lng);
                PrefsStore.putString("geofencename", name);
                com.google.android.gms.location.GeofencingClient geofencingClient = com.google.android.gms.location.LocationServices.getGeofencingClient(BlockCamApplication.appContext);
                // A fresh GeofencingClient is handed to GeofenceRegistrar only after all four
                // lists have been stored.
                new GeofenceRegistrar(geofencingClient);
            }
        } catch (Exception e) {
            app.log.AppLogger.logException(e);
        }
    }

    /**
     * Cancels the alarm with one request code and deletes its row from TelraVexAlarm. The
     * schedulers call it before each new alarm, so a code never holds two alarms or two rows. A
     * code with no alarm or row leaves both calls with nothing to do.
     */
    public static void cancelTelraVexAlarm(int reqCode) {
        try {
            final Intent callIntent = new Intent(BlockCamApplication.appContext, TelravexReceiver.class);
            final AlarmManager alarmManager = (AlarmManager) BlockCamApplication.appContext.getSystemService(Context.ALARM_SERVICE);
            PendingIntent pendingIntent2;
            // From API 31 a mutability flag is required, the same FLAG_MUTABLE that scheduleAlarm
            // uses so the intent matches; FLAG_CANCEL_CURRENT replaces any matching intent before it
            // is cancelled.
            if (Build.VERSION.SDK_INT >= 31) {
                pendingIntent2 = PendingIntent.getBroadcast(BlockCamApplication.appContext.getApplicationContext(), reqCode, callIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE);
            } else {
                pendingIntent2 = PendingIntent.getBroadcast(BlockCamApplication.appContext.getApplicationContext(), reqCode, callIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            alarmManager.cancel(pendingIntent2);
            final SQLiteOpenHelper sqLiteOpenHelper = app.storage.TelraVexDatabase.getInstance();
            // The int code is turned into text to match the string request code stored by
            // scheduleWeeklyAlarms.
            final String[] whereArgs = {Long.toString(reqCode)};
            sqLiteOpenHelper.getWritableDatabase().delete("TelraVexAlarm", "request_code=?", whereArgs);
        } catch (Exception e) {
            app.log.AppLogger.logException(e);
        }
    }

    /**
     * Applies the "Time Fence" entry of a property payload. It saves the raw JSON, and clears all
     * recorded alarms when the enabled flag changed or new entries arrived. It then stores the
     * flags, schedules alarms for each entry and saves the entry fields as parallel lists.
     */
    public static void handleTelraVexJob(JSONObject data) {
        try {
            String str = DeviceJobProcessor.normalizeKey("Time Fence");
            if (data.has(str)) {
                app.log.AppLogger.logInfo("Got timePropertyName");
                PrefsStore.putString("telravexValue", data.getJSONObject(str).toString());

                // parseTelraVexData returns null on malformed JSON, which makes the next line
                // throw; that exception is caught and logged below.
                PolicyState policyState = DeviceJobProcessor.parseTelraVexData(data.getJSONObject(str));

                boolean isPrimary = policyState.enabled;
                // With the flag unchanged and no entries, existing alarms are kept.
                if (isPrimary != PrefsStore.isTelraVexEnabled(BlockCamApplication.appContext) || !policyState.entries.isEmpty()) {
                    cancelTelraVexAlarms();
                }
                PrefsStore.putBoolean("timefenceenabled", isPrimary);
                PrefsStore.putBoolean("telravex_notification", policyState.alertsEnabled);

                // Returning here keeps the previously saved time-fence lists.
                if (policyState.entries.isEmpty()) {
                    return;
                }

                ArrayList<TelraVexEntry> entries = policyState.entries;
                String startDates = "";
                String startTimes = "";
                String endDates = "";
                String endTimes = "";
                String days = "";
                String types = "";
                String timeZones = "";
                // Each entry's fields are appended to parallel lists, comma-separated except days.
                // Days use ';' because each entry's days value is itself a comma-separated list of
                // day numbers: two entries with days "0,1" and "4" give "0,1;4".
                for (int i2 = 0; i2 < entries.size(); i2++) {
                    if (i2 == entries.size() - 1) {
                        startTimes = startTimes + entries.get(i2).startTime;
                        endTimes = endTimes + entries.get(i2).endTime;
                        startDates = startDates + entries.get(i2).startDate;
                        endDates = endDates + entries.get(i2).endDate;
                        timeZones = timeZones + String.valueOf(entries.get(i2).timeZoneType);
                        types = types + entries.get(i2).type;
                        days = days + String.valueOf(entries.get(i2).days);
                    } else {
                        startTimes = startTimes + entries.get(i2).startTime + ",";
                        endTimes = endTimes + entries.get(i2).endTime + ",";
                        startDates = startDates + entries.get(i2).startDate + ",";
                        endDates = endDates + entries.get(i2).endDate + ",";
                        timeZones = timeZones + String.valueOf(entries.get(i2).timeZoneType) + ",";
                        types = types + entries.get(i2).type + ",";
                        days = days + String.valueOf(entries.get(i2).days) + ";";
                    }

                    // Only "time" and "datetime" entries get alarms; any other type is stored but
                    // not scheduled.
                    if (entries.get(i2).type.equals("time")) {
                        scheduleWeeklyAlarms(entries.get(i2).startTime, entries.get(i2).endTime, entries.get(i2).days, entries.get(i2).timeZoneType);
                    } else if (entries.get(i2).type.equals("datetime")) {
                        scheduleDateAlarms(entries.get(i2).startTime, entries.get(i2).endTime, entries.get(i2).startDate, entries.get(i2).endDate, entries.get(i2).timeZoneType);
                    }
                }
                PrefsStore.putString("timefencestartdate", startDates);
                PrefsStore.putString("timefenceenddate", endDates);
                PrefsStore.putString("timefencestarttime", startTimes);
                PrefsStore.putString("timefenceendtime", endTimes);
                PrefsStore.putString("timefencedays", days);
                PrefsStore.putString("timefencetype", types);
                PrefsStore.putString("timefencetimezone", timeZones);
            }
        } catch (Exception ex) {
            app.log.AppLogger.logException(ex);
        }
    }

    /**
     * Schedules a start and an end alarm for each listed day. st and et are "hour:minute" text and
     * days is a comma-separated list; a blank days string schedules nothing. Malformed times throw
     * NumberFormatException or ArrayIndexOutOfBoundsException to the caller, which
     * handleTelraVexJob logs.
     */
    public static void scheduleWeeklyAlarms(String st, String et, String days, int tz) {
        List<String> dayList;
        if (!app.AppUtils.isBlank(days)) {
            dayList = Arrays.asList(days.split(","));
        } else {
            dayList = null;
        }
        String[] split2 = st.split(":");
        int startHour = Integer.parseInt(split2[0]);
        int startMin = Integer.parseInt(split2[1]);
        String[] split3 = et.split(":");
        int endHour = Integer.parseInt(split3[0]);
        int endMin = Integer.parseInt(split3[1]);
        if (dayList != null) {
            for (int i = 0; i < dayList.size(); i++) {
                String day = dayList.get(i);
                // "0" is Monday ... "6" is Sunday, mapped to Calendar.DAY_OF_WEEK
                int dayOfWeek = 5;
                // The initial 5 serves "3", Thursday, which has no assignment of its own.
                switch (day) {
                    case "0":
                        dayOfWeek = 2;
                        break;
                    case "1":
                        dayOfWeek = 3;
                        break;
                    case "2":
                        dayOfWeek = 4;
                        break;
                    case "3":
                        break;
                    case "4":
                        dayOfWeek = 6;
                        break;
                    case "5":
                        dayOfWeek = 7;
                        break;
                    case "6":
                        dayOfWeek = 1;
                        break;
                    default:
                        // An unknown day gives 0, which leaves both calendars at the current
                        // moment and produces codes with no day digit.
                        dayOfWeek = 0;
                        break;
                }
                Calendar startCalendar = Calendar.getInstance();
                if (dayOfWeek != 0) {
                    // Setting DAY_OF_WEEK moves within the current calendar week, so the result
                    // can lie earlier than now.
                    startCalendar.set(Calendar.DAY_OF_WEEK, dayOfWeek);
                    startCalendar.set(Calendar.HOUR_OF_DAY, startHour);
                    startCalendar.set(Calendar.MINUTE, startMin);
                    startCalendar.set(Calendar.SECOND, 0);
                    if (tz == 1) {
                        startCalendar.setTimeZone(TimeZone.getTimeZone("UTC"));
                    }
                }
                Calendar endCalendar = Calendar.getInstance();
                if (dayOfWeek != 0) {
                    endCalendar.set(Calendar.DAY_OF_WEEK, dayOfWeek);
                    endCalendar.set(Calendar.HOUR_OF_DAY, endHour);
                    endCalendar.set(Calendar.MINUTE, endMin);
                    endCalendar.set(Calendar.SECOND, 0);
                    if (tz == 1) {
                        endCalendar.setTimeZone(TimeZone.getTimeZone("UTC"));
                    }
                }
                // When both start and end of this week's slot have passed, both move one week
                // ahead, keeping them paired.
                if (System.currentTimeMillis() > startCalendar.getTimeInMillis() && System.currentTimeMillis() > endCalendar.getTimeInMillis()) {
                    startCalendar.add(Calendar.WEEK_OF_YEAR, 1);
                    endCalendar.add(Calendar.WEEK_OF_YEAR, 1);
                }
                // request codes encode day and time: 1421 for start, 1422 for end, then day, hour
                // and minute
                int dayOffset = dayOfWeek * 10000;
                // Example: Monday (2) at 09:30 gives 9*100 + 142120000 + 30 = 142120930.
                int startCode = startHour * 100 + (142100000 + dayOffset) + startMin;
                // Cancelling first drops any alarm and row left under the same code, so
                // rescheduling a slot does not leave duplicate rows in the table.
                cancelTelraVexAlarm(startCode);
                scheduleAlarm(startCode, startCalendar, true, true);
                // Recorded so cancelTelraVexAlarms can find every request code later and cancel
                // it.
                app.storage.TelraVexDatabase.getInstance().insertAlarm(new String[]{"" + startCode, startHour + ":" + startMin, "" + dayOfWeek});
                // End example: Sunday (1) at 18:05 gives 18*100 + 142210000 + 5 = 142211805.
                int endCode = endHour * 100 + (dayOffset + 142200000) + endMin;
                cancelTelraVexAlarm(endCode);
                scheduleAlarm(endCode, endCalendar, false, true);
                app.storage.TelraVexDatabase.getInstance().insertAlarm(new String[]{"" + endCode, endHour + ":" + endMin, "" + dayOfWeek});
            }
        }
    }

    /**
     * Schedules one start alarm and one end alarm for a date range. Times are "hour:minute" and
     * dates "year-month-day"; malformed text throws to the caller. A day part of 0 leaves that
     * calendar at the current moment.
     */
    public static void scheduleDateAlarms(String st, String et, String sd, String ed, int tz) {
        String[] startTime = st.split(":");
        final int startHour = Integer.parseInt(startTime[0]);
        final int startMin = Integer.parseInt(startTime[1]);

        String[] endStr = et.split(":");
        final int endHour = Integer.parseInt(endStr[0]);
        final int endMin = Integer.parseInt(endStr[1]);

        String[] startDate = sd.split("-");
        final int startYear = Integer.parseInt(startDate[0]);
        final int startMonth = Integer.parseInt(startDate[1]);
        final int startDay = Integer.parseInt(startDate[2]);

        String[] endDate = ed.split("-");
        final int endYear = Integer.parseInt(endDate[0]);
        final int endMonth = Integer.parseInt(endDate[1]);
        final int endDay = Integer.parseInt(endDate[2]);

        final Calendar calendar = Calendar.getInstance();
        if (startDay != 0) {
            calendar.set(Calendar.YEAR, startYear);
            // Calendar months count from 0, so month 3 in the text is set as 2.
            calendar.set(Calendar.MONTH, startMonth - 1);
            calendar.set(Calendar.DAY_OF_MONTH, startDay);
            calendar.set(Calendar.HOUR_OF_DAY, startHour);
            calendar.set(Calendar.MINUTE, startMin);
            if (tz == 1) {
                calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
            }
        }
        // The request code depends only on the day of the month, so date entries that start on the
        // same day replace each other's alarms. Example: day 15 gives 142115.
        int startCode = 142100 + startDay;
        cancelTelraVexAlarm(startCode);
        // Date alarms are not written to the database and carry no reqCode extra, so
        // cancelTelraVexAlarms cannot see them.
        scheduleAlarm(startCode, calendar, true, false);

        final Calendar calendar2 = Calendar.getInstance();

        if (endDay != 0) {
            calendar2.set(Calendar.YEAR, endYear);
            calendar2.set(Calendar.MONTH, endMonth - 1);
            calendar2.set(Calendar.DAY_OF_MONTH, endDay);
            calendar2.set(Calendar.HOUR_OF_DAY, endHour);
            calendar2.set(Calendar.MINUTE, endMin);
            if (tz == 1) {
                calendar2.setTimeZone(TimeZone.getTimeZone("UTC"));
            }
        }
        // End example: end day 28 gives 142228. Date codes lie far below the weekly ones, which
        // start at 142100000, so date and weekly alarms never share a code.
        int endCode = 142200 + endDay;
        cancelTelraVexAlarm(endCode);
        // The false isEntering extra marks this as the closing alarm for the receiver.
        scheduleAlarm(endCode, calendar2, false, false);
    }

    /**
     * Throws IllegalStateException when the calling thread's looper is the main looper; threads
     * without a looper pass.
     */
    public static void checkNotMainThread() {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            throw new IllegalStateException("Must not be called on the main application thread");
        }
    }

    /**
     * Answers an update job with "updateResponse", carrying the thing id, a snapshot of current
     * settings and permission states, isSuccess and the job's jobDetails. The reply is sent even
     * when collecting failed, with isSuccess false and only the properties gathered before the
     * error.
     */
    public static void handleUpdateJob(JSONObject jsonPayLoad) {
        String timeZone = "";
        JSONObject properties = new JSONObject();
        boolean issuccess = false;
        String jobDetails = "";
        try {
            if (jsonPayLoad.has("jobDetails")) {
                jobDetails = jsonPayLoad.getString("jobDetails");
            }
            app.log.AppLogger.logInfo("Processing Update");
            properties.put("Enable Accessibility Settings", app.AppUtils.getPermissionLabel(app.AppUtils.isAccessibilityServiceEnabled(BlockCamApplication.appContext, WindowChangeEvents.class)));
            // Second Space and Background Location are reported through the label for a fixed true
            // rather than a check.
            properties.put("Disable Second Space", app.AppUtils.getPermissionLabel(true));
            properties.put("Disable Multi User", app.AppUtils.getPermissionLabel(!app.AppUtils.isUserSwitcherEnabled(BlockCamApplication.appContext)));
            properties.put("Display Over Other Apps", app.AppUtils.getPermissionLabel(Settings.canDrawOverlays(BlockCamApplication.appContext)));
            properties.put("Allow Modification of System Settings", app.AppUtils.getPermissionLabel(Settings.System.canWrite(BlockCamApplication.appContext)));
            // Runtime permissions count as granted only when both coarse and fine location are
            // held; "Location Services" below checks coarse location alone.
            properties.put("Configure Runtime Permissions", app.AppUtils.getPermissionLabel((androidx.core.content.ContextCompat.checkSelfPermission(BlockCamApplication.appContext, "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED) && (androidx.core.content.ContextCompat.checkSelfPermission(BlockCamApplication.appContext, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED)));
            properties.put("Location Services", app.AppUtils.getPermissionLabel(androidx.core.content.ContextCompat.checkSelfPermission(BlockCamApplication.appContext, "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED));
            properties.put("Enable Background Location", app.AppUtils.getPermissionLabel(true));
            properties.put("Block Camera", PrefsStore.isBlockCamera(BlockCamApplication.appContext));
            properties.put("CamLock Agent Uninstallation", PrefsStore.isHardenInstall(BlockCamApplication.appContext));
            // A blank employee name or id is reported as "N/A".
            properties.put("Employee/Visitor Name", app.AppUtils.isBlank(PrefsStore.getEmpName(BlockCamApplication.appContext)) ? "N/A" : PrefsStore.getEmpName(BlockCamApplication.appContext));
            properties.put("Employee/Visitor ID", !app.AppUtils.isBlank(PrefsStore.getEmpId(BlockCamApplication.appContext)) ? PrefsStore.getEmpId(BlockCamApplication.appContext) : "N/A");
            properties.put("DeviceDateTime", app.AppUtils.isBlank(app.AppUtils.getDeviceTime()) ? "" : app.AppUtils.getDeviceTime());
            properties.put("NetworkType", "" + app.AppUtils.getActiveNetworkType(BlockCamApplication.appContext));
            // The time zone stays empty when the helper returns blank text.
            if (!app.AppUtils.isBlank(app.AppUtils.getTimeZoneInfo())) {
                timeZone = app.AppUtils.getTimeZoneInfo();
            }
            properties.put("DeviceTimeZone", timeZone);
            properties.put("Notes", PrefsStore.getEmpId(BlockCamApplication.appContext));
            issuccess = true;
        } catch (Exception e) {
            app.log.AppLogger.logException(e);
        }
        try {
            // Copies are made because the anonymous JSONObject below can capture only effectively
            // final locals, and issuccess is reassigned.
            final boolean issuccess2 = issuccess;
            final String str2 = jobDetails;
            // The anonymous subclass fills itself in its instance initializer; a JSONException
            // from put is caught by the surrounding try.
            sendResponse("updateResponse", new JSONObject() {
                {
                    put("thingId", getThingId(BlockCamApplication.appContext));
                    put("properties", properties);
                    put("isSuccess", issuccess2);
                    put("jobDetails", str2);
                }
            });
        } catch (Exception e) {
            app.log.AppLogger.logException(e);
        }
    }

    /**
     * Reads an object header and returns the parcel position where the object ends; the caller
     * reads fields up to that position and can confirm it with ensureAtEnd. The header's low 16
     * bits must equal the fixed object-header id, or a ParseException is thrown.
     */
    public static int readObjectHeader(Parcel parcel) {
        int headerSize = parcel.readInt();
        int size = readFieldSize(parcel, headerSize);
        int dataPosition = parcel.dataPosition();
        if ((char) headerSize != 20293) {
            String hexString = Integer.toHexString(headerSize);
            throw new com.google.android.gms.common.internal.safeparcel.SafeParcelReader.ParseException("Expected object header. Got 0x".concat(hexString), parcel);
        }
        // end < dataPosition catches an int overflow from a huge size, and end past dataSize means
        // the declared object is longer than the parcel. Example: start 100 and size 40 give end
        // 140, valid only if the parcel holds at least 140 bytes.
        int end = size + dataPosition;
        if (end < dataPosition || end > parcel.dataSize()) {
            StringBuilder sb = new StringBuilder(54);
            sb.append("Size read is invalid start=");
            sb.append(dataPosition);
            sb.append(" end=");
            sb.append(end);
            throw new com.google.android.gms.common.internal.safeparcel.SafeParcelReader.ParseException(sb.toString(), parcel);
        }
        return end;
    }

    /**
     * Writes a Bundle field. A null value writes a header with size 0 when writeNull is set, which
     * readBundleField reads back as null; otherwise it writes nothing.
     */
    public static void writeBundleField(Parcel parcel, int fieldId, Bundle value, boolean writeNull) {
        if (value == null) {
            if (writeNull) {
                parcel.writeInt(fieldId | 0);
            }
            return;
        }
        int startPosition = writeHeaderPlaceholder(parcel, fieldId);
        parcel.writeBundle(value);
        finishHeader(parcel, startPosition);
    }

    /**
     * Same null handling as writeBundleField; a binder is written as a strong binder between the
     * header placeholder and its size back-fill.
     */
    public static void writeBinderField(Parcel parcel, int fieldId, IBinder binder, boolean writeNull) {
        if (binder == null) {
            if (writeNull) {
                parcel.writeInt(fieldId | 0);
            }
            return;
        }
        int start = writeHeaderPlaceholder(parcel, fieldId);
        parcel.writeStrongBinder(binder);
        finishHeader(parcel, start);
    }

    /**
     * Same null handling; the parcelable writes itself with the given flags, and finishHeader
     * records how many bytes it took.
     */
    public static void writeParcelableField(Parcel parcel, int fieldId, Parcelable parcelable, int flags, boolean writeNull) {
        if (parcelable == null) {
            if (writeNull) {
                parcel.writeInt(fieldId | 0);
            }
            return;
        }
        int start = writeHeaderPlaceholder(parcel, fieldId);
        parcelable.writeToParcel(parcel, flags);
        finishHeader(parcel, start);
    }

    /**
     * Same null handling as the other field writers; readStringField reads the value back.
     */
    public static void writeStringField(Parcel parcel, int fieldId, String value, boolean writeNull) {
        if (value == null) {
            if (writeNull) {
                parcel.writeInt(fieldId | 0);
            }
            return;
        }
        int start = writeHeaderPlaceholder(parcel, fieldId);
        parcel.writeString(value);
        finishHeader(parcel, start);
    }

    /**
     * Writes the count, then each element inline; a null element is written as a single 0.
     * Non-null elements go through writeParcelableInline, so each carries its own byte length
     * before its data.
     */
    public static <T extends Parcelable> void writeParcelableArrayField(Parcel parcel, int fieldId, T[] parcelableArray, int flags, boolean includeHeader) {
        if (parcelableArray == null) {
            if (includeHeader) {
                parcel.writeInt(fieldId | 0);
            }
            return;
        }

        int start = writeHeaderPlaceholder(parcel, fieldId);
        int length = parcelableArray.length;
        parcel.writeInt(length);

        for (int i = 0; i < length; i++) {
            Parcelable p = parcelableArray[i];
            if (p == null) {
                parcel.writeInt(0);
            } else {
                writeParcelableInline(parcel, p, flags);
            }
        }

        finishHeader(parcel, start);
    }

    /**
     * Same as writeParcelableArrayField, but always passes flags 0 to each element.
     */
    public static <T extends Parcelable> void writeParcelableListField(Parcel parcel, int fieldId, List<T> list, boolean includeHeader) {
        if (list == null) {
            if (includeHeader) {
                parcel.writeInt(fieldId | 0);
            }
            return;
        }

        int start = writeHeaderPlaceholder(parcel, fieldId);
        int size = list.size();
        parcel.writeInt(size);

        for (int i = 0; i < size; i++) {
            Parcelable item = list.get(i);
            if (item == null) {
                parcel.writeInt(0);
            } else {
                writeParcelableInline(parcel, item, 0);
            }
        }

        finishHeader(parcel, start);
    }

    /**
     * Returns a task that is already complete with the given result, so awaitTask returns it
     * without waiting.
     */
    public static <TResult> com.google.android.gms.tasks.Task<TResult> forResult(TResult result) {
        com.google.android.gms.tasks.TaskCompletionSource<TResult> taskCompletionSource = new com.google.android.gms.tasks.TaskCompletionSource<>();
        taskCompletionSource.setResult(result);
        return taskCompletionSource.getTask();
    }

    /**
     * Lower-cases, trims and drops every character other than ASCII letters and digits, so
     * "CamLock Agent Uninstallation" becomes "camlockagentuninstallation". Blank input returns
     * null.
     */
    public static String normalizeKey(String key) {
        if (!app.AppUtils.isBlank(key)) {
            return key.toLowerCase().trim().replaceAll("[^a-zA-Z0-9]", "");
        }
        return null;
    }

    /**
     * Joins the thing id and the customer id with a comma; a missing thing id is created by
     * getThingId first.
     */
    public static String getThingAndCustomerId() {
        return getThingId(BlockCamApplication.appContext) +","+ PrefsStore.getCustomerId(BlockCamApplication.appContext);
    }

    /**
     * Returns the decimal text of the process id shifted into the upper 32 bits, OR'ed with the
     * wake lock's identity hash. The suffix always evaluates to an empty string, so the result is
     * that number alone.
     */
    public static String makeWakeLockTag(PowerManager.WakeLock wakeLock, String propertyName) {
        long pid = (long) android.os.Process.myPid() << 32;
        String identityHashCode = String.valueOf(System.identityHashCode(wakeLock) | pid);
        String suffix = String.valueOf(TextUtils.isEmpty(null) ? "" : null);
        return suffix.length() != 0 ? identityHashCode.concat(suffix) : new String(identityHashCode);
    }

    /**
     * Maps a known status code to its constant name; any other code, such as 1 or 9, gives
     * "unknown status code: " followed by the number.
     */
    public static String statusCodeToString(int statusCode) {
        switch (statusCode) {
            case -1:
                return "SUCCESS_CACHE";
            case 0:
                return "SUCCESS";
            case 2:
                return "SERVICE_VERSION_UPDATE_REQUIRED";
            case 3:
                return "SERVICE_DISABLED";
            case 4:
                return "SIGN_IN_REQUIRED";
            case 5:
                return "INVALID_ACCOUNT";
            case 6:
                return "RESOLUTION_REQUIRED";
            case 7:
                return "NETWORK_ERROR";
            case 8:
                return "INTERNAL_ERROR";
            case 10:
                return "DEVELOPER_ERROR";
            case 13:
                return "ERROR";
            case 14:
                return "INTERRUPTED";
            case 15:
                return "TIMEOUT";
            case 16:
                return "CANCELED";
            case 17:
                return "API_NOT_CONNECTED";
            case 18:
                return "DEAD_CLIENT";
            case 19:
                return "REMOTE_EXCEPTION";
            case 20:
                return "CONNECTION_SUSPENDED_DURING_CALL";
            case 21:
                return "RECONNECTION_TIMED_OUT_DURING_UPDATE";
            case 22:
                return "RECONNECTION_TIMED_OUT";
            default:
                StringBuilder stringBuilder = new StringBuilder(32);
                stringBuilder.append("unknown status code: ");
                stringBuilder.append(statusCode);
                return stringBuilder.toString();
        }
    }

    /**
     * Prefixes tags with "TransportRuntime." for the log helpers below.
     */
    public static String buildLogTag(String message) {
        return "TransportRuntime." + message;
    }

    /**
     * Turns the time-fence JSON into a PolicyState. With primary false, the state has an empty
     * entry list and alerts off. With primary true, secondary must hold the alert flag and every
     * entry must carry all seven fields; otherwise the JSONException is logged and null is
     * returned.
     */
    public static PolicyState parseTelraVexData(JSONObject jSONObject) {
        try {
            boolean primary = jSONObject.getBoolean("primary");
            ArrayList<TelraVexEntry> entries = new ArrayList<>();
            boolean alertsEnabled = false;
            if (primary) {
                JSONObject secondary = jSONObject.getJSONObject("secondary");
                boolean deviceAlerts = secondary.getJSONObject("alerts").getJSONObject("device").getBoolean("enable");
                JSONArray values = secondary.getJSONArray("value");
                for (int i = 0; i < values.length(); i++) {
                    String type = values.getJSONObject(i).getString("type");
                    String startTime = values.getJSONObject(i).getString("starttime");
                    String endTime = values.getJSONObject(i).getString("endtime");
                    String startDate = values.getJSONObject(i).getString("startdate");
                    String endDate = values.getJSONObject(i).getString("enddate");
                    String days = values.getJSONObject(i).getString("days");
                    int timeZoneType = values.getJSONObject(i).getInt("TimeZoneType");
                    entries.add(new TelraVexEntry(type, startTime, endTime, startDate, endDate, days, timeZoneType));
                }
                alertsEnabled = deviceAlerts;
            }
            return new PolicyState(primary, alertsEnabled, entries);
        } catch (JSONException e) {
            app.log.AppLogger.logInfo("Error while parsing Geofence data...");
            app.log.AppLogger.logException(e);
            return null;
        }
    }

    /**
     * Logs at info level under the prefixed tag.
     */
    public static void logInfo(String propertyName, String value) {
        Log.i(buildLogTag(propertyName), value);
    }

    public static boolean isOreoOrLater() {
        return Build.VERSION.SDK_INT >= 26;
    }

    public static boolean isPieOrLater() {
        return Build.VERSION.SDK_INT >= 28;
    }

    /**
     * Checks the watch hardware feature once and caches the answer in isWatch for later calls.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
    public static boolean isWatchDevice(Context context) {
        PackageManager packageManager = context.getPackageManager();
        if (isWatch == null) {
            isWatch = packageManager.hasSystemFeature("android.hardware.type.watch");
        }
        return isWatch;
    }

    /**
     * Alternates characters from both strings, starting with the first. The first must be equal in
     * length to the second or exactly one longer, otherwise IllegalArgumentException is thrown.
     * "ace" and "bd" give "abcde".
     */
    public static String interleaveStrings(String logSourceName, String ef) {
        int diff = logSourceName.length() - ef.length();
        if (diff < 0 || diff > 1) {
            throw new IllegalArgumentException("Invalid input received");
        }
        int capacity = logSourceName.length() + ef.length();
        StringBuilder interleaved = new StringBuilder(capacity);
        for (int i = 0; i < logSourceName.length(); i++) {
            interleaved.append(logSourceName.charAt(i));
            if (ef.length() > i) {
                interleaved.append(ef.charAt(i));
            }
        }
        return interleaved.toString();
    }

    /**
     * A boolean field must declare size 4, and any non-zero int reads as true.
     */
    public static boolean readBooleanField(Parcel parcel, int header) {
        checkFieldSize(parcel, header, 4);
        return parcel.readInt() != 0;
    }

    /**
     * A float field must declare size 4, or checkFieldSize throws ParseException.
     */
    public static float readFloatField(Parcel parcel, int header) {
        checkFieldSize(parcel, header, 4);
        return parcel.readFloat();
    }

    /**
     * A size of 0 means the field was written as null. After reading, the position jumps to start
     * plus size, so the next field is read from the right place whatever the binder read consumed.
     */
    public static IBinder readBinderField(Parcel parcel, int header) {
        int size = readFieldSize(parcel, header);
        int dataPosition = parcel.dataPosition();
        if (size == 0) {
            return null;
        }
        IBinder iBinder = parcel.readStrongBinder();
        parcel.setDataPosition(dataPosition + size);
        return iBinder;
    }

    /**
     * An int field must declare size 4, or checkFieldSize throws ParseException.
     */
    public static int readIntField(Parcel parcel, int header) {
        checkFieldSize(parcel, header, 4);
        return parcel.readInt();
    }

    /**
     * A long field must declare size 8.
     */
    public static long readLongField(Parcel parcel, int header) {
        checkFieldSize(parcel, header, 8);
        return parcel.readLong();
    }

    // The upper 16 bits of the header hold the field size; if they are all set, the size follows as a separate int.
    public static int readFieldSize(Parcel parcel, int headerSize) {
        // Example: header 524291 has 8 in its upper half, so the size is 8 and no extra int is
        // read.
        if ((headerSize & 0xffff0000) != 0xffff0000) {
            return (char) (headerSize >> 16);
        }
        // This is the form writeHeaderPlaceholder writes, since finishHeader stores the size in
        // the following int.
        return parcel.readInt();
    }

    /**
     * Runs the callable on the executor through Tasks.call after null checks; a null argument
     * throws NullPointerException with the given message.
     */
    @Deprecated
    public static <TResult> com.google.android.gms.tasks.Task<TResult> callAsync(Executor executor, Callable<TResult> callable) {
        checkNotNull(executor, "Executor must not be null");
        checkNotNull(callable, "Callback must not be null");
        return com.google.android.gms.tasks.Tasks.call(executor, callable);
    }

    /**
     * Wraps data in a subTopic/data object and publishes it. Every reply in this class goes
     * through here, and any failure is logged rather than thrown.
     */
    public static void sendResponse(String action, JSONObject data) {
        try {
            JSONObject message = new JSONObject();
            message.put("subTopic", action);
            message.put("data", data);
            MqttConnector.publish(message.toString());
        } catch (Exception e) {
            app.log.AppLogger.logException(e);
        }
    }

    /**
     * Schedules an exact broadcast to TelravexReceiver at the calendar's wall-clock time.
     * isEntering tells the receiver whether the window opens or closes; the reqCode extra is added
     * only for weekly alarms. FLAG_UPDATE_CURRENT makes a later call with the same code replace
     * the extras of the existing intent, and the new alarm replaces any alarm already set for that
     * intent.
     */
    public static void scheduleAlarm(int reqCode, Calendar calendar, boolean isEntering, boolean useReqCode) {
        Intent intent = new Intent(BlockCamApplication.appContext, TelravexReceiver.class);
        intent.putExtra("isEntering", isEntering);
        if (useReqCode) {
            intent.putExtra("reqCode", "" + reqCode);
        }

        PendingIntent pendingIntent;
        // From API 31 a mutability flag is required, and FLAG_MUTABLE here is what the cancel
        // helpers repeat so their intents match.
        if (Build.VERSION.SDK_INT >= 31) {
            pendingIntent = PendingIntent.getBroadcast(BlockCamApplication.appContext, reqCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        } else {
            pendingIntent = PendingIntent.getBroadcast(BlockCamApplication.appContext, reqCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        AlarmManager alarmManager = (AlarmManager) BlockCamApplication.appContext.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC, calendar.getTimeInMillis(), pendingIntent);
    }

    public static void checkArgument(boolean b) {
        if (!b) {
            throw new IllegalArgumentException();
        }
    }

    public static void checkArgumentWithMessage(boolean b, Object obj) {
        if (!b) {
            throw new IllegalArgumentException(String.valueOf(obj));
        }
    }

    /**
     * The context must be an Activity; any other context fails the cast, and the exception is
     * logged.
     */
    public static void showMessageOnUiThread(Context context, String message) {
        try {
            ((android.app.Activity) context).runOnUiThread(new app.device.ToastRunnable(context, message));
        } catch (Exception e) {
            app.log.AppLogger.logException(e);
        }
    }

    /**
     * Throws IllegalStateException naming both threads unless called on the handler's looper
     * thread, for example "Must be called on main thread, but got null current looper."
     */
    public static void checkOnHandlerThread(Handler handler) {
        Looper looper = Looper.myLooper();
        if (looper != handler.getLooper()) {
            String name;
            if (looper != null) {
                name = looper.getThread().getName();
            } else {
                name = "null current looper";
            }
            String name2 = handler.getLooper().getThread().getName();

            StringBuilder stringBuilder = new StringBuilder((36 + String.valueOf(name).length()) + String.valueOf(name2).length());

            stringBuilder.append("Must be called on ");
            stringBuilder.append(name2);
            stringBuilder.append(" thread, but got ");
            stringBuilder.append(name);
            stringBuilder.append(".");
            throw new IllegalStateException(stringBuilder.toString());
        }
    }

    /**
     * Moves past a field's data without reading it, using the size from its header.
     */
    public static void skipField(Parcel parcel, int header) {
        int fieldSize = readFieldSize(parcel, header);
        parcel.setDataPosition(parcel.dataPosition() + fieldSize);
    }

    /**
     * Throws IllegalArgumentException for null or empty text; otherwise returns the text
     * unchanged.
     */
    @EnsuresNonNull("#1")
    public static String checkNotEmpty(String message) {
        if (TextUtils.isEmpty(message)) {
            throw new IllegalArgumentException("Given String is empty or null");
        }
        return message;
    }

    @EnsuresNonNull("#1")
    public static String checkNotEmptyWithMessage(String string, Object obj) {
        if (TextUtils.isEmpty(string)) {
            throw new IllegalArgumentException(String.valueOf(obj));
        }
        return string;
    }

    /**
     * Returns the reference unchanged, or throws NullPointerException whose message is the text
     * form of obj.
     */
    @EnsuresNonNull("#1")
    public static <T> T checkNotNull(T reference, Object obj) {
        if (reference == null) {
            throw new NullPointerException(String.valueOf(obj));
        }
        return reference;
    }

    /**
     * Checks that a message is JSON with a non-blank subTopic and a non-blank data value that is
     * itself an object. A propertyJob must also carry propertyPayload and jobDetails, and an
     * actionJob must carry actionPayload and jobDetails. Any other subTopic passes once the common
     * checks hold. Each failure logs its reason and returns false.
     */
    public static boolean isValidMessage(String message1) {
        JSONObject json1;
        JSONObject payload;
        try {
            if (app.AppUtils.isBlank(message1)) {
                app.log.AppLogger.logInfo("Message empty");
                return false;
            }
            try {
                json1 = new JSONObject(message1);
            } catch (JSONException ex) {
                app.log.AppLogger.logException(ex);
                app.log.AppLogger.logInfo("Message should be JSONObject");
                return false;
            }
            if (!json1.has("subTopic") || app.AppUtils.isBlank(json1.getString("subTopic"))) {
                app.log.AppLogger.logInfo("'subTopic' missing");
                return false;
            }

            // getString also returns the JSON text of an object value, so this only checks that
            // data is present and non-blank; the object check follows.
            if (!json1.has("data") || app.AppUtils.isBlank(json1.getString("data"))) {
                app.log.AppLogger.logInfo("'data' missing");
                return false;
            }
            String jobType = json1.getString("subTopic");

            try {
                payload = json1.getJSONObject("data");
            } catch (Exception e) {
                app.log.AppLogger.logException(e);
                app.log.AppLogger.logInfo("data should be JSONObject");

                return false;
            }

            if (jobType.equals("propertyJob")) {
                if (!payload.has("propertyPayload")) {
                    app.log.AppLogger.logInfo("'propertyPayload' missing");

                    return false;
                }
                if (!payload.has("jobDetails")) {
                    app.log.AppLogger.logInfo("'jobDetails' missing");

                    return false;
                }
            } else if (jobType.equals("actionJob")) {
                if (!payload.has("actionPayload")) {
                    app.log.AppLogger.logInfo("'actionPayload' missing");

                    return false;
                }
                if (!payload.has("jobDetails")) {
                    app.log.AppLogger.logInfo("'jobDetails' missing");

                    return false;
                }
            }
            return true;
        } catch (Exception ex) {
            app.log.AppLogger.logException(ex);
            return false;
        }
    }

    public static void checkState(boolean b) {
        if (!b) {
            throw new IllegalStateException();
        }
    }

    public static void checkStateWithMessage(boolean b, Object obj) {
        if (!b) {
            throw new IllegalStateException(String.valueOf(obj));
        }
    }

    /**
     * Scans the array in order; an empty array returns false.
     */
    public static boolean containsInt(int[] a, int b) {
        for (int n : a) {
            if (n == b) {
                return true;
            }
        }
        return false;
    }

    /**
     * As with the other field readers, size 0 means null, and the position is set to start plus
     * size after reading.
     */
    public static Bundle readBundleField(Parcel parcel, int header) {
        int length = readFieldSize(parcel, header);
        int start = parcel.dataPosition();
        if (length == 0) return null;
        Bundle bundle = parcel.readBundle();
        parcel.setDataPosition(start + length);
        return bundle;
    }

    public static int[] readIntArrayField(Parcel parcel, int header) {
        int length = readFieldSize(parcel, header);
        int start = parcel.dataPosition();
        if (length == 0) return null;
        int[] array = parcel.createIntArray();
        parcel.setDataPosition(start + length);
        return array;
    }

    /**
     * The creator reads the object, then the position is set from the header size rather than from
     * how much the creator consumed.
     */
    public static <T extends Parcelable> T readParcelableField(Parcel parcel, int header, Parcelable.Creator<T> creator) {
        int size = readFieldSize(parcel, header);
        int dataPosition = parcel.dataPosition();
        if (size == 0) {
            return null;
        }
        T parcelable = creator.createFromParcel(parcel);
        parcel.setDataPosition(dataPosition + size);
        return parcelable;
    }

    public static String readStringField(Parcel parcel, int header) {
        int length = readFieldSize(parcel, header);
        int start = parcel.dataPosition();
        if (length == 0) return null;
        String result = parcel.readString();
        parcel.setDataPosition(start + length);
        return result;
    }

    public static <T> T[] readTypedArrayField(Parcel parcel, int headerSize, Parcelable.Creator<T> creator) {
        int size = readFieldSize(parcel, headerSize);
        int position = parcel.dataPosition();
        if (size == 0) return null;
        T[] array = parcel.createTypedArray(creator);
        parcel.setDataPosition(position + size);
        return array;
    }

    // Writes the field header with a zero size; finishHeader fills in the real size later.
    public static int writeHeaderPlaceholder(Parcel parcel, int fieldId) {
        parcel.writeInt(fieldId | 0xffff0000);
        parcel.writeInt(0);
        // Returns the position just after the zero size int. finishHeader uses it as the start of
        // the field data and, minus 4, as the place to write the size.
        return parcel.dataPosition();
    }

    public static <T> ArrayList<T> readTypedListField(Parcel parcel, int first, Parcelable.Creator<T> creator) {
        int size = readFieldSize(parcel, first);
        int start = parcel.dataPosition();
        if (size == 0) return null;
        ArrayList<T> result = parcel.createTypedArrayList(creator);
        parcel.setDataPosition(start + size);
        return result;
    }

    /**
     * Expects a completed task: success returns its result, cancellation throws
     * CancellationException, and failure wraps the task's exception in ExecutionException.
     */
    public static <TResult> TResult getTaskResult(com.google.android.gms.tasks.Task<TResult> taskObject) throws ExecutionException {
        if (taskObject.isSuccessful()) {
            return taskObject.getResult();
        }
        if (taskObject.isCanceled()) {
            throw new CancellationException("Task is already canceled");
        }
        throw new ExecutionException(taskObject.getException());
    }

    public static void logDebug(String tag, String format, Object arg) {
        Log.d(buildLogTag(tag), String.format(format, arg));
    }

    /**
     * Example: start 108 and current position 140 write 32 at position 104, then return to 140 so
     * writing continues after the field.
     */
    public static void finishHeader(Parcel parcel, int start) {
        int currentPos = parcel.dataPosition();
        parcel.setDataPosition(start - 4);
        parcel.writeInt(currentPos - start);
        parcel.setDataPosition(currentPos);
    }

    public static void logDebugFormatted(String tag, String format, Object... args) {
        Log.d(buildLogTag(tag), String.format(format, args));
    }

    /**
     * Example: an 8-byte field read as an int throws with "Expected size 4 got 8 (0x8)".
     */
    public static void checkFieldSize(Parcel parcel, int header, int expectedSize) {
        int count = readFieldSize(parcel, header);

        if (count == expectedSize) return;

        String hexString = Integer.toHexString(count);
        int capacity = 46 + hexString.length();
        StringBuilder sb = new StringBuilder(capacity);
        sb.append("Expected size ")
                .append(expectedSize)
                .append(" got ")
                .append(count);

        String appendHexString = sb.append(" (0x").append(hexString).append(")").toString();
        throw new com.google.android.gms.common.internal.safeparcel.SafeParcelReader.ParseException(appendHexString, parcel);
    }

    public static void logError(String tag, String message, Throwable throwable) {
        Log.e(buildLogTag(tag), message, throwable);
    }

    /**
     * Writes a placeholder 1, lets the item write itself, then overwrites the placeholder with the
     * number of bytes written and returns to the end. Example: item bytes from 204 to 240 store 36
     * at position 200.
     */
    public static <T extends Parcelable> void writeParcelableInline(Parcel parcel, T item, int flags) {
        int slot = parcel.dataPosition();
        parcel.writeInt(1);
        int dataAfterSlot = parcel.dataPosition();
        item.writeToParcel(parcel, flags);
        int currentPos2 = parcel.dataPosition();
        parcel.setDataPosition(slot);
        parcel.writeInt(currentPos2 - dataAfterSlot);
        parcel.setDataPosition(currentPos2);
    }

    /**
     * Throws unless reading stopped exactly at the end position returned by readObjectHeader.
     */
    public static void ensureAtEnd(Parcel parcel, int end) {
        if (parcel.dataPosition() != end) {
            throw new com.google.android.gms.common.internal.safeparcel.SafeParcelReader.ParseException(new StringBuilder(37).append("Overread allowed size end=").append(end).toString(), parcel);
        }
    }

    /**
     * Two nulls are equal, and a null first argument with a non-null second is not; otherwise a's
     * equals decides.
     */
    public static boolean objectsEqual(Object a, Object b) {
        if (a == b) {
            return true;
        }
        if (a == null) {
            return false;
        }
        return a.equals(b);
    }
}
