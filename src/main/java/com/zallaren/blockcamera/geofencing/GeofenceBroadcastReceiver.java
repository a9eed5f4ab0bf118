/*
 * Handles geofence transitions from the location service and turns camera blocking on or off to
 * match. It first checks the location permission, the "geofenceenabled" preference and that the
 * device is not connected. It then limits enter and exit events to one of each per minute and
 * posts a toast. Next it sets the "blockCamera" preference, posts a delayed main-thread task when
 * the camera is in use (enter) or the lock overlay is shown (exit), and records the event. A
 * notification is added if enabled. Two static timestamps carry the throttle state between
 * broadcasts. Error events are only logged.
 */
package com.zallaren.blockcamera.geofencing;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofenceStatusCodes;
import com.google.android.gms.location.GeofencingEvent;

import com.zallaren.blockcamera.BlockCamApplication;
import com.zallaren.blockcamera.CameraBlockService;
import com.zallaren.blockcamera.LockService;
import com.zallaren.camlock.R;

import app.AppUtils;
import app.PrefsStore;
import app.device.DeviceJobProcessor;
import app.geofence.GeofenceEnterToast;
import app.geofence.GeofenceExitToast;
import app.geofence.GeofenceHomeLockTask;
import app.geofence.LockServiceStopper;
import app.log.AppLogger;
import app.storage.GeoFenceDatabase;

/***
 * Receives state changed for fences to perform required action.
 */
public class GeofenceBroadcastReceiver extends BroadcastReceiver {
    /**
     * Wall-clock time in milliseconds of the last accepted enter and exit transitions. They are
     * static, so they persist across receiver instances in the same process. Both start at 0, so
     * the first event of each kind always passes the one-minute check.
     */
    public static long lastEnterMillis = 0;
    public static long lastExitMillis = 0;

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // From Android Q, background geofence delivery depends on background location, so that
            // permission is checked there; older versions check coarse location.
            boolean hasPermission = false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (ContextCompat.checkSelfPermission(context,
                        android.Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED)
                    hasPermission = true;
            } else {
                if (ContextCompat.checkSelfPermission(context,
                        Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                    hasPermission = true;
            }
            // Returns silently when connected, when geofencing is switched off (it counts as on
            // when the preference is unset), or when the permission is missing.
            if (PrefsStore.isConnected(context) || !PrefsStore.getBoolean(
                    "geofenceenabled", true)
                    || !hasPermission)
                return;

            GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
            String errorMessage;
            // Error events are logged only; no preference, service or database state is touched.
            if (geofencingEvent.hasError()) {
                switch (geofencingEvent.getErrorCode()) {
                    case GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE:
                        errorMessage = "GEOFENCE_NOT_AVAILABLE";
                        break;
                    case 1004:
                        errorMessage = "GEOFENCE_INSUFFICIENT_LOCATION_PERMISSION";
                        break;
                    case GeofenceStatusCodes.GEOFENCE_TOO_MANY_GEOFENCES:
                        errorMessage = "GEOFENCE_TOO_MANY_GEOFENCES";
                        break;
                    case GeofenceStatusCodes.GEOFENCE_TOO_MANY_PENDING_INTENTS:
                        errorMessage = "GEOFENCE_TOO_MANY_PENDING_INTENTS";
                        break;
                    default:
                        // Any other code is turned into text by statusCodeToString.
                        errorMessage = DeviceJobProcessor.statusCodeToString(geofencingEvent.getErrorCode());
                }
                AppLogger.logInfo(errorMessage);
            } else {
                int transition = geofencingEvent.getGeofenceTransition();
                switch (transition) {
                    case Geofence.GEOFENCE_TRANSITION_ENTER:
                        // Enter events are dropped within a minute of the last accepted one, and
                        // exactly 60 seconds is still dropped. Example: enter accepted at t=0;
                        // another at t=45,000 ms gives 45,000 <= 60,000, so it returns; one at
                        // t=61,000 is accepted.
                        if (System.currentTimeMillis() - lastEnterMillis <= 60 * 1000)
                            return;
                        lastEnterMillis = System.currentTimeMillis();
                        // On the first enter, the exit timestamp is seeded with the enter time, so
                        // an exit within a minute of that first enter is ignored.
                        if (lastExitMillis == 0)
                            lastExitMillis = lastEnterMillis;
                        new Handler(Looper.getMainLooper()).post(new GeofenceEnterToast(context));
                        break;
                    case Geofence.GEOFENCE_TRANSITION_EXIT:
                        if (System.currentTimeMillis() - lastExitMillis <= 60 * 1000)
                            return;
                        lastExitMillis = System.currentTimeMillis();
                        new Handler(Looper.getMainLooper()).post(new GeofenceExitToast(context));
                        break;
                    default:
                        // Other transitions, such as dwell, return here before any state changes,
                        // so the next switch only ever sees enter or exit.
                        AppLogger.logInfo("Invalid geofence transition..." + transition);
                        return;
                }

                switch (transition) {
                    case Geofence.GEOFENCE_TRANSITION_ENTER:
                        // The toast appears only when blocking actually changes from off to on;
                        // the preference is written either way.
                        if (!PrefsStore.isBlockCamera(BlockCamApplication.appContext)) {
                            AppUtils.showToast(BlockCamApplication.appContext, 0, true);
                        }
                        PrefsStore.putBoolean("blockCamera", true);
                        if (CameraBlockService.cameraInUse) {
                            // When the camera is already in use as blocking starts,
                            // GeofenceHomeLockTask runs on the main thread 200 ms later.
                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.removeCallbacksAndMessages(null);
                            handler.postDelayed(GeofenceHomeLockTask.instance, 200);
                        }
                        // Entry is stored as true with the current device time.
                        if (!PrefsStore.isConnected(context))
                            GeoFenceDatabase.getInstance().insertEvent(true,AppUtils.getDeviceTime());

                        break;
                    case Geofence.GEOFENCE_TRANSITION_EXIT:
                        // The toast appears only when blocking was on; the preference is then
                        // cleared unconditionally.
                        if (PrefsStore.isBlockCamera(BlockCamApplication.appContext)) {
                            AppUtils.showToast(BlockCamApplication.appContext, 0, false);
                        }
                        PrefsStore.putBoolean("blockCamera", false);
                        // If the lock overlay is showing, LockServiceStopper is posted to the main
                        // thread after 200 ms; a failure here is logged without skipping the
                        // database insert.
                        if (LockService.overlayShown)
                        {
                            try {
                                Handler handler = new Handler(Looper.getMainLooper());
                                handler.removeCallbacksAndMessages(null);
                                handler.postDelayed(LockServiceStopper.instance, 200);
                            } catch (Exception ex) {
                                AppLogger.logException(ex);
                            }
                        }
                        if (!PrefsStore.isConnected(context))
                            GeoFenceDatabase.getInstance().insertEvent(false, AppUtils.getDeviceTime());
                        break;
                }

                // Message is the device name, the localized entered or exited string and the
                // device time, joined by single spaces.
                String notifyMessage = PrefsStore.getDeviceName(context)
                        + " "
                        + context.getResources().getString(transition == Geofence.GEOFENCE_TRANSITION_ENTER
                        ? R.string.geofence_entered : R.string.geofence_exited)
                        + " " + AppUtils.getDeviceTime();
                // Posted only when the "geofence_notification" preference is set, which defaults
                // to off.
                if (PrefsStore.getBoolean("geofence_notification", false))
                    AppUtils.showNotification(BlockCamApplication.appContext, "CamLock Geofence", notifyMessage,
                            "CamLock GeoFence", 10);


            }
        } catch (Exception e) {
            // Any exception, including a null event from fromIntent, is logged and the broadcast
            // ends normally.
            AppLogger.logException(e);
        }

    }
}
