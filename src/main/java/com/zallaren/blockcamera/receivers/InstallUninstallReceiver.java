/*
 * Keeps the "applistwithcamerapermission" string-set preference in step with package install and
 * removal broadcasts. Every added package is inserted, without any permission check here. The
 * package name comes from the intent's data URI, and the whole set is written back on each
 * broadcast.
 */
package com.zallaren.blockcamera.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import app.PrefsStore;
import app.log.AppLogger;

import java.util.HashSet;
import java.util.Set;

/***
 * Receives package install and uninstall events to keep the stored
 * app list up to date.
 */
public class InstallUninstallReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // For a "package:" URI, the scheme-specific part is the bare package name.
            String packageName = intent.getData().getEncodedSchemeSpecificPart();
            Set<String> set = null;
            set = PrefsStore.getAppListWithCameraPermission(context);
            // A missing stored set is treated as empty, so the first install creates it.
            if(set == null)
                set = new HashSet<>();

            if (intent.getAction().equalsIgnoreCase(Intent.ACTION_PACKAGE_ADDED)) {
                set.add(packageName);
            } else if (intent.getAction().equalsIgnoreCase(Intent.ACTION_PACKAGE_REMOVED)) {
                // Removing an unknown package leaves the set unchanged, but the set is still
                // written back.
                if (set.contains(packageName))
                    set.remove(packageName);
            }
            SharedPreferences prefs = PrefsStore.prefs;
            SharedPreferences.Editor editor = prefs.edit();
            // The full set replaces the stored value; commit writes synchronously before onReceive
            // returns.
            editor.putStringSet("applistwithcamerapermission", set);
            editor.commit();
        } catch (Exception e) {

            AppLogger.logException(e);
        }
    }
}
