/*
 * Foreground service that draws a warning overlay over other apps. Each start inflates the
 * block_camera layout, picks its message from whether internet and location are off, and adds it
 * to the window manager at 80% of the display size, with a LockKeyListener handling keys.
 * dismissOverlay hides the overlay, sends the user to the home screen and stops the service;
 * onDestroy then removes any overlay still held and clears overlayShown. overlayShown is set true
 * in onCreate and false in onDestroy, so it tracks the service's lifetime rather than whether the
 * view is attached.
 */
package com.zallaren.blockcamera;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;

import com.zallaren.camlock.R;

import app.AppUtils;
import app.LockKeyListener;
import app.log.AppLogger;

public class LockService extends Service {

    // declaring widget to display warning message
    public TextView warningText;

    // declaring widget to display block_camera_overlay
    public View overlayView = null;
    /**
     * Assigned in onStartCommand just before addView. Until then it is null, which dismissOverlay
     * checks for.
     */
    public WindowManager windowManager = null;

    // variable to track if overlay is shown
    public static boolean overlayShown = false;


    @Override
    public void onCreate() {
        super.onCreate();
        // The below code starts this service as a foreground service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "CamLock Service";
            // The channel is created with IMPORTANCE_NONE, so its notifications are not shown to
            // the user.
            NotificationChannel channel = new NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_NONE);
            channel.setLightColor(Color.BLUE);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(channel);

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId);
            notificationBuilder.setOngoing(true);
            notificationBuilder.setSmallIcon(R.drawable.camlock_icon);
            notificationBuilder.setContentTitle("CamLock is running in background");
            notificationBuilder.setPriority(1);
            notificationBuilder.setCategory(Notification.CATEGORY_SERVICE);
            Notification notification = notificationBuilder.build();
            startForeground(2, notification);
        } else {
            startForeground(1, new Notification());
        }

        // Set before any overlay is added, so the flag is true for the whole life of the service.
        LockService.overlayShown = true;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null: the service can be started but not bound.
        return null;
    }

    /**
     * On API 29 and above, the active network must have the internet capability; earlier versions
     * ask the legacy NetworkInfo whether it is connected. A missing manager, a null network result
     * or any exception all give false.
     */
    public final boolean isNetworkConnected() {
        ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conMgr != null) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    NetworkCapabilities nt = conMgr.getNetworkCapabilities(conMgr.getActiveNetwork());
                    return nt != null && nt.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
                } else {
                    NetworkInfo net = conMgr.getActiveNetworkInfo();
                    return net != null && net.isConnected();
                }
            } catch (Exception ignore) {

            }
        }
        return false;
    }

    /**
     * The home screen is launched with FLAG_ACTIVITY_NEW_TASK because a service has no task of its
     * own. stopSelf then ends the service, and its onDestroy removes the overlay held in
     * overlayView. Any exception is logged, and the remaining steps are skipped.
     */
    public final void dismissOverlay(View v) {
        try {
            if (v != null && windowManager != null) {
                v.setVisibility(View.GONE);
                if (v.isShown()) {
                    windowManager.removeView(overlayView);
                }
            }

            Intent launchPageIntent = new Intent(Intent.ACTION_MAIN);
            launchPageIntent.addCategory(Intent.CATEGORY_HOME);
            launchPageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(launchPageIntent);
            this.stopSelf();

        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (this.overlayView != null) {
                this.overlayView.setVisibility(View.GONE);
                // The manager is fetched again here, so removal does not depend on the
                // windowManager field having been set.
                WindowManager windowManager = (WindowManager) this.getSystemService(WINDOW_SERVICE);
                windowManager.removeView(this.overlayView);
                this.overlayView = null;
            }
            LockService.overlayShown = false;
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // An overlay from an earlier start is taken off the screen before its reference is replaced.
        if (overlayView != null && overlayView.getParent() != null) {
            windowManager.removeView(overlayView);
        }
        //inflating the warning-screen
        overlayView = LayoutInflater.from(this).inflate(R.layout.block_camera, null);
        // The message is picked from two states. No internet and no location gives the combined
        // message; only internet missing gives the internet message; only location missing gives
        // the GPS message. When both are on, no branch matches and the layout's own text stays.
        warningText = overlayView.findViewById(R.id.warningmessage);


        // Alter text in warning screen based on Internet and Location being enabled or not
        if (!isNetworkConnected() && !AppUtils.isLocationEnabled(BlockCamApplication.appContext)) {
            warningText.setText(R.string.enableInternetAndGPS);
        } else if (!isNetworkConnected() && AppUtils.isLocationEnabled(BlockCamApplication.appContext)) {
            warningText.setText(R.string.enableInternet);
        } else if (isNetworkConnected() && !AppUtils.isLocationEnabled(BlockCamApplication.appContext)) {
            warningText.setText(R.string.enableGPS);
        }

        try {
            int height = Resources.getSystem().getDisplayMetrics().heightPixels;
            int width = Resources.getSystem().getDisplayMetrics().widthPixels;

            // TYPE_APPLICATION_OVERLAY exists from API 26; older versions fall back to
            // TYPE_SYSTEM_ALERT. Both need the draw-over-other-apps permission.
            int paramValue = android.view.WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                paramValue = android.view.WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            }

            // FLAG_SHOW_WHEN_LOCKED lets the overlay appear over the lock screen.
            // FLAG_WATCH_OUTSIDE_TOUCH reports touches outside its bounds. Since
            // FLAG_NOT_FOCUSABLE is absent, the window can take focus, which the key listener
            // needs.
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    paramValue,
                    android.view.WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                            | android.view.WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                    PixelFormat.TRANSPARENT);

            // The size comes from the system display metrics. For example, a 1080×2400 display
            // gives an overlay of 864×1920 pixels.
            params.width = (int) (width * .8);
            params.height = (int) (height * .8);

            this.windowManager = (WindowManager) this.getSystemService(WINDOW_SERVICE);


            // Focus is requested so the view receives the key events that LockKeyListener handles.
            overlayView.setFocusableInTouchMode(true);
            overlayView.requestFocus();

            overlayView.setOnKeyListener(new LockKeyListener(this));

            this.windowManager.addView(overlayView, params);
        } catch(Exception e) {
            // A failure such as a refused overlay window is logged, and the service keeps running
            // with no overlay attached.
            AppLogger.logException(e);
            AppLogger.logInfo("Exception in Overlay...");
        }

        // START_NOT_STICKY: if the process is killed, the overlay is not recreated until something
        // starts the service again.
        return Service.START_NOT_STICKY;
    }

}
