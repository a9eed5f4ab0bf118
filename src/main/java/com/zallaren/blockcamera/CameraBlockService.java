/*
 * Long-running foreground service that keeps the camera monitor and the device connection alive.
 * onCreate stores the instance in a static field, posts a location start to the main thread and
 * goes foreground with a notification. onStartCommand starts, at most once per instance, a thread
 * that connects over MQTT and then launches the publishing thread, and it registers a
 * CameraAvailabilityMonitor with the camera manager. onDestroy reverses this: it stores a false
 * connection flag, clears the instance, unregisters the callback and posts a location stop. When
 * the task is removed, an alarm restarts the service about one second later.
 */
package com.zallaren.blockcamera;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.graphics.Color;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;

import androidx.core.app.NotificationCompat;

import com.zallaren.camlock.R;

import app.CameraAvailabilityMonitor;
import app.LocationStarter;
import app.LocationStopper;
import app.PrefsStore;
import app.device.MqttConnector;
import app.device.ThingDataPublishThread;
import app.log.AppLogger;

public class CameraBlockService extends Service {

    /**
     * Assigned together with availabilityCallback in onStartCommand. onDestroy touches it only
     * when the callback is non-null, so the two stay paired.
     */
    public CameraManager cameraManager;
    public CameraManager.AvailabilityCallback availabilityCallback;
    /**
     * Non-null from onCreate until onDestroy. isRunning reads it, and MainActivity uses that to
     * decide whether to start the service.
     */
    public static CameraBlockService instance = null;
	public static boolean cameraInUse = false;
    public Thread thread = null;
    public Handler mainHandler = new Handler(Looper.myLooper());

    @Override
    public void onCreate() {
        super.onCreate();
        AppLogger.logInfo("CameraBlockService : onCreate");
        instance = this;
        Handler foregroundLocationHandler = new Handler(Looper.getMainLooper());
        // Posted rather than run directly, so location start runs on the main thread after
        // onCreate returns.
        foregroundLocationHandler.post(LocationStarter.INSTANCE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "Camera Blocking Service";
            NotificationChannel channel = new NotificationChannel(channelId, "Camera Blocking Service", NotificationManager.IMPORTANCE_DEFAULT);
            channel.setLightColor(Color.BLUE);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(channel);

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId);
            notificationBuilder.setOngoing(true);
            notificationBuilder.setSmallIcon(R.drawable.camlock_icon);
            notificationBuilder.setContentTitle("CamLock");
            notificationBuilder.setPriority(1);
            notificationBuilder.setCategory(Notification.CATEGORY_SERVICE);
            Notification notification = notificationBuilder.build();


            // On API 30 and above, the foreground start also declares the camera service type;
            // Android O up to that level uses the two-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                startForeground(2, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_CAMERA);
            } else {
                startForeground(3, notification);
            }
        } else {
            // Before Android O no channel exists, so a bare notification is passed.
            startForeground(1, new Notification());
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service must be started, not bound.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    // Schedules a restart of this service when its task is removed.
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // FLAG_ONE_SHOT lets the pending intent fire once. ELAPSED_REALTIME counts from boot
        // without waking the device, so the restart is due 1000 ms after removal.
        Intent restartServiceIntent = new Intent(getApplicationContext(),
                this.getClass());
        restartServiceIntent.setPackage(getPackageName());
        PendingIntent restartServicePendingIntent = PendingIntent.getService(getApplicationContext(), 1,
                restartServiceIntent, PendingIntent.FLAG_ONE_SHOT);
        AlarmManager alarmService = (AlarmManager)getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        alarmService.set(
                AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + 1000, restartServicePendingIntent);

        super.onTaskRemoved(rootIntent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stored before the rest of the teardown so the saved connection state does not stay true
        // once the service is gone.
        PrefsStore.putBoolean("isConnected", false);
        instance = null;
        if (availabilityCallback != null) {
            cameraManager.unregisterAvailabilityCallback(availabilityCallback);
        }
        try {
            Handler foregroundLocationHandler = new Handler(Looper.getMainLooper());
            foregroundLocationHandler.post(LocationStopper.INSTANCE);
        }catch (Exception e){
            AppLogger.logException(e);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppLogger.logInfo("CameraBlockService : onStartCommand");
        // The connection thread is started only once per service instance
        if (thread == null) {
            // The connect call runs off the main thread. The publish thread starts only if connect
            // returns without throwing, and any exception is logged, not rethrown.
            thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        MqttConnector.connect();
                        new ThingDataPublishThread().start();
                    } catch (Exception e) {
                        AppLogger.logException(e);
                    }
                }
            });
            thread.start();
        }

        // The callback is registered once per service instance, and unregistered in onDestroy.
        if (availabilityCallback == null) {
            cameraManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
            availabilityCallback = new CameraAvailabilityMonitor(this);
            // A null handler makes the availability callbacks run on the calling thread's looper,
            // which here is the service's main thread.
            cameraManager.registerAvailabilityCallback(availabilityCallback,  null);
        }

        // START_STICKY asks the system to recreate the service after it is killed. onStartCommand
        // may then run with a null intent, which this method never reads.
        return START_STICKY;
    }

    /**
     * True only between onCreate and onDestroy of the current instance.
     */
    public static boolean isRunning(){
        return instance != null;
    }

}
