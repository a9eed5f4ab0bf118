/*
 * Handles time-fence alarms. It reads the direction and request code from the alarm extras, then
 * switches camera blocking on or off. This happens only when the device is not connected, time
 * fences are enabled and location fencing cannot work because the permission is missing or
 * location is off. Each applied change is recorded in TelraVexDatabase and may raise a
 * notification. Whether or not anything was applied, the alarm is then looked up by request code
 * and rescheduled one week later at its stored time.
 */
package com.zallaren.blockcamera.telravex;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import com.zallaren.blockcamera.BlockCamApplication;
import com.zallaren.blockcamera.CameraBlockService;
import com.zallaren.blockcamera.LockService;
import com.zallaren.camlock.R;

import app.AppUtils;
import app.PrefsStore;
import app.device.DeviceJobProcessor;
import app.log.AppLogger;
import app.storage.TelraVexDatabase;
import app.telravex.EnterTelravexToast;
import app.telravex.ExitTelravexToast;
import app.telravex.ReturnHomeTask;
import app.telravex.StopLockServiceTask;

import java.util.Calendar;

/***
 * Handles time fence alarms: toggles camera blocking and schedules the next alarm.
 */
public class TelravexReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Read from the alarm's extras before the checks, so that a skipped alarm is rescheduled
        // as what it was.
        String reqCode = "";
        boolean isEntering = true;
        try {
            Bundle extras = intent.getExtras();
            // A missing "isEntering" extra reads as false. If the extras bundle is null, the
            // exception leaves reqCode empty and isEntering true.
            isEntering = extras.getBoolean("isEntering");
            reqCode = extras.getString("reqCode", "");
            boolean isGPSEnabled = AppUtils.isLocationEnabled(context);
            boolean hasPermission = false;

            // Same version-dependent permission check as the geofence receiver: background
            // location from Q, coarse location before.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (ContextCompat.checkSelfPermission(context,
                        android.Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED)
                    hasPermission = true;
            } else {
                if (ContextCompat.checkSelfPermission(context,
                        Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                    hasPermission = true;
            }
            // Time fences only act when location based fencing is unavailable
            if (!PrefsStore.isConnected(BlockCamApplication.appContext) && (!hasPermission || !isGPSEnabled) && PrefsStore.isTelraVexEnabled(context)) {
                if (PrefsStore.isTelraVexEnabled(context) && !PrefsStore.isConnected(BlockCamApplication.appContext)) {

                    // Entering always shows the enter toast and sets "blockCamera"; the second
                    // toast appears only when blocking was previously off.
                    if (isEntering) {
                        new Handler(Looper.getMainLooper()).post(new EnterTelravexToast(context));

                        if (!PrefsStore.isBlockCamera(context)) {
                            AppUtils.showToast(context, 0, true);
                        }
                        PrefsStore.putBoolean("blockCamera", true);
                        // If the camera is in use when blocking starts, ReturnHomeTask runs on the
                        // main thread after 200 ms.
                        if (CameraBlockService.cameraInUse) {
                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.removeCallbacksAndMessages(null);
                            handler.postDelayed(ReturnHomeTask.instance, 200);
                        }
                        if (!PrefsStore.isConnected(context))
                            TelraVexDatabase.getInstance().insertEvent(true, AppUtils.getDeviceTime());

                    } else {
                        // On exit, the toasts and the preference write happen only when blocking
                        // is on. The overlay stop and the database insert below happen either way.
                        if (PrefsStore.isBlockCamera(context)) {
                            new Handler(Looper.getMainLooper()).post(new ExitTelravexToast(context));

                            PrefsStore.putBoolean("blockCamera", false);
                            AppUtils.showToast(context, 0, false);
                        }
                        if(LockService.overlayShown) {
                            try {
                                Handler handler = new Handler(Looper.getMainLooper());
                                handler.removeCallbacksAndMessages(null);
                                handler.postDelayed(StopLockServiceTask.instance, 200);
                            } catch (Exception ex) {
                                AppLogger.logException(ex);
                            }
                        }

                        if (!PrefsStore.isConnected(context))
                            TelraVexDatabase.getInstance().insertEvent(false, AppUtils.getDeviceTime());

                    }
                    // Message is the device name, the localized entered or exited text and the
                    // device time; it is shown only when "telravex_notification" is set.
                    String notifyMessage =PrefsStore.getDeviceName(context) + " " + context.getResources().getString(isEntering ? R.string.telravex_entered : R.string.telravex_exited) + " " + AppUtils.getDeviceTime();
                    if (PrefsStore.getBoolean("telravex_notification", false))
                        AppUtils.showNotification(BlockCamApplication.appContext, "CamLock Telravex", notifyMessage,
                                "CamLock TelraVex", 10);

                }
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }

        // This runs in its own try block, so the alarm is rescheduled even if the handling above
        // threw or was skipped.
        try {
            String data[] = TelraVexDatabase.getInstance().findAlarm(reqCode);
            if (data != null) {
                // data[0] holds "HH:MM". For example, "08:30" sets today's hour to 8 and minute to
                // 30, then moves the date a week ahead. Seconds and milliseconds keep their
                // current values.
                String[] hhmm = data[0].split(":");
                Calendar alarmDate = Calendar.getInstance();
                alarmDate.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hhmm[0]));
                alarmDate.set(Calendar.MINUTE, Integer.parseInt(hhmm[1]));
                alarmDate.add(Calendar.WEEK_OF_YEAR, 1);
                // The request code must parse as an int; the same direction is passed on, so an
                // enter alarm stays an enter alarm.
                DeviceJobProcessor.scheduleAlarm(Integer.parseInt(reqCode), alarmDate, isEntering, true);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }
}
