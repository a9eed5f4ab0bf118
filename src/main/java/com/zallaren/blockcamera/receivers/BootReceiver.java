/*
 * Runs on boot. It starts CameraBlockService when that service is not running and the "continue"
 * step has been taken, then re-registers the time-fence alarms from stored JSON. On Android O and
 * later the service is started as a foreground service. Alarm restoration is a separate public
 * method that swallows its own errors.
 */
package com.zallaren.blockcamera.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.zallaren.blockcamera.CameraBlockService;

import app.PrefsStore;
import app.device.DeviceJobProcessor;
import app.log.AppLogger;
import app.telravex.TelraVexEntry;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Starts the camera block service on boot and reschedules the time fence alarms.
 */
public class BootReceiver extends BroadcastReceiver {

    /**
     * Re-registers alarms from the stored "telravexValue" JSON, since scheduled alarms do not
     * survive a reboot.
     */
    public final void restoreTimeFences(Context context) {
        // An exception anywhere here, such as while parsing the JSON or scheduling one entry, is
        // logged and stops the remaining entries from being scheduled.
        try {
            if (PrefsStore.isTelraVexEnabled(context)) {
                String telravexData = PrefsStore.getString("telravexValue", null);
                JSONObject jsonData = new JSONObject(telravexData);
                ArrayList<TelraVexEntry> telraVexEntries = DeviceJobProcessor.parseTelraVexData(jsonData).entries;
                for (int i = 0; i < telraVexEntries.size(); i++) {
                    // "time" entries get weekly alarms for their days; "datetime" entries get
                    // alarms bounded by start and end dates. Any other type is skipped.
                    if (telraVexEntries.get(i).type.equals("time")) {
                        DeviceJobProcessor.scheduleWeeklyAlarms(telraVexEntries.get(i).startTime, telraVexEntries.get(i).endTime, telraVexEntries.get(i).days, telraVexEntries.get(i).timeZoneType);
                    } else if (telraVexEntries.get(i).type.equals("datetime")) {
                        DeviceJobProcessor.scheduleDateAlarms(telraVexEntries.get(i).startTime, telraVexEntries.get(i).endTime, telraVexEntries.get(i).startDate, telraVexEntries.get(i).endDate, telraVexEntries.get(i).timeZoneType);
                    }
                }
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (!CameraBlockService.isRunning() && PrefsStore.isContinueClicked(context)) {
                Intent service = new Intent(context, CameraBlockService.class);
                // From O onward, starting a service from the background requires
                // startForegroundService, and the service must then promote itself to the
                // foreground.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(service);
                } else {
                    context.startService(service);
                }
            }
            // Runs whether or not the service was started. If starting the service throws, control
            // jumps to the catch and alarms are not restored.
            restoreTimeFences(context);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }
}
