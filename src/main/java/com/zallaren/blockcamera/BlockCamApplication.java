/*
 * Process-wide setup that runs when the app's process starts. It publishes the application context
 * in a static field, initialises preferences, registers receivers for package changes,
 * connectivity changes and screen-on, starts Firebase and requests a messaging token. Last, it
 * starts log storage if storage permission is already held. The static context and PrefsStore are
 * set up first, so the later steps and other classes can rely on them.
 */
package com.zallaren.blockcamera;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.zallaren.blockcamera.receivers.ConnectivityReceiver;
import com.zallaren.blockcamera.receivers.InstallUninstallReceiver;
import com.zallaren.blockcamera.receivers.ScreenOnReceiver;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;

import app.FcmTokenListener;
import app.PrefsStore;
import app.log.AppLogger;
import app.log.LogStorage;

public class BlockCamApplication extends Application {

    /**
     * Assigned at the start of onCreate. Other classes read it as a context that outlives any
     * activity.
     */
    public static Context appContext;

    /**
     * Each receiver is kept in a field so the null checks in onCreate register it at most once per
     * application object.
     */
    public InstallUninstallReceiver installReceiver = null;

    public ConnectivityReceiver connectivityReceiver = null;
    public ScreenOnReceiver screenOnReceiver = null;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();

        PrefsStore.init(this);

        // Initialize and register install uninstall receiver listener
        if (installReceiver == null) {
            installReceiver = new InstallUninstallReceiver();
            IntentFilter packageChangedFilter = new IntentFilter();
            packageChangedFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
            packageChangedFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
            // Package broadcasts carry a package: URI as their data, so the filter must declare
            // this scheme or nothing matches.
            packageChangedFilter.addDataScheme("package");
            registerReceiver(installReceiver, packageChangedFilter);
        }

        // Initialize and register network connectivity receiver listener
        try {
            if (connectivityReceiver == null) {
                connectivityReceiver = new ConnectivityReceiver();
                IntentFilter connectivityIntentFilter = new IntentFilter();
                connectivityIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                registerReceiver(connectivityReceiver, connectivityIntentFilter);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }

        // Get the token
        FirebaseApp.initializeApp(this);
        // Firebase is initialised explicitly before the messaging instance is requested. The token
        // arrives asynchronously and FcmTokenListener handles the finished task, so onCreate does
        // not wait for it.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new FcmTokenListener(this));

        // initialize and register screen on receiver listener
        try {
            if (screenOnReceiver == null) {
                screenOnReceiver = new ScreenOnReceiver();
                IntentFilter screenIntentFilter = new IntentFilter();
                screenIntentFilter.addAction(Intent.ACTION_SCREEN_ON);
                registerReceiver(screenOnReceiver, screenIntentFilter);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }

        boolean isStoragePermGranted = false;
        // On API 30 and above, read permission is checked; below that, write permission is
        // checked. Either result alone decides whether log storage starts now.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            isStoragePermGranted = ContextCompat.checkSelfPermission(appContext, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        } else {
            isStoragePermGranted = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        }

        if (isStoragePermGranted) {
            // Log storage is initialised here only when storage access is already granted; otherwise
            // Continue on the permission checklist starts it.
            LogStorage.init();
        }
    }
}
