package com.zallaren.blockcamera.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.PrefsStore;
import app.log.AppLogger;

/**
 * Listens to network changes and stores whether a network is connected; MqttConnector reads the
 * stored "networkStatus" before reconnecting.
 */
public class ConnectivityReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // getActiveNetworkInfo returns null when no network is active. That case and a network
            // that is not yet connected both store false.
            NetworkInfo net = conMgr.getActiveNetworkInfo();
            PrefsStore.putBoolean("networkStatus", net != null && net.isConnected());
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }
}
