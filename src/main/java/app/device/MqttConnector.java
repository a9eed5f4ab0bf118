/*
 * Owns one shared HiveMQ MQTT 3 client and drives its lifecycle. connect builds the client lazily,
 * logs in with the stored customer credentials, then subscribes to the device command topic and
 * the customer broadcast topic. onConnectionChanged and onDisconnected handle connection events
 * and store the state in PrefsStore under "isConnected". On connect, thing data is published and
 * stored geofence and time-fence alerts are flushed; on disconnect, the code decides whether to
 * reconnect. Every publish calls connect first and then sends with a blocking call to
 * "DEVICETOCONNECTOR". Exceptions are logged, not rethrown.
 */
package app.device;

import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;

import com.zallaren.blockcamera.BlockCamApplication;
import com.zallaren.blockcamera.CameraBlockService;

import app.AppConstants;
import app.AppUtils;
import app.PrefsStore;
import app.log.AppLogger;
import app.storage.GeoFenceDatabase;
import app.storage.GeofenceRecord;
import app.storage.TelraVexDatabase;

import com.hivemq.client.mqtt.mqtt3.Mqtt3Client;
import com.hivemq.client.mqtt.mqtt3.Mqtt3ClientBuilder;
import com.hivemq.client.mqtt.mqtt3.lifecycle.Mqtt3ClientDisconnectedContext;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class MqttConnector {
    /**
     * Null until the first connect, then reused. Broker host, port and security are read only when
     * the client is built.
     */
    public static Mqtt3Client client;

    public static void connect() {
        try {

            if (client == null) {
                AppLogger.logInfo("Creating new client");
                // Resets the flag so the check below connects the newly built client even if true
                // was stored earlier.
                PrefsStore.putBoolean("isConnected", false);
                Mqtt3ClientBuilder builder = Mqtt3Client.builder();
                // With "isbrokersecure", the client uses TLS with the default SSL config and the
                // secure listener pair; otherwise it uses a plain connection and the other
                // listeners. Both branches use getThingAndCustomerId as the identifier, which
                // onDisconnected later compares against.
                if (PrefsStore.getBoolean("isbrokersecure", false)) {
                    client = builder
                            .addConnectedListener(SecureConnectedListener.instance)
                            .addDisconnectedListener(SecureDisconnectedListener.instance)
                            .identifier(DeviceJobProcessor.getThingAndCustomerId())
                            .serverHost(PrefsStore.getBrokerUrl(BlockCamApplication.appContext))
                            .serverPort(PrefsStore.getBrokerPort(BlockCamApplication.appContext))
                            .sslWithDefaultConfig().build();
                } else {
                    client = builder
                            .addConnectedListener(ConnectedListener.instance)
                            .addDisconnectedListener(DisconnectedListener.instance)
                            .identifier(DeviceJobProcessor.getThingAndCustomerId())
                            .serverHost(PrefsStore.getBrokerUrl(BlockCamApplication.appContext))
                            .serverPort(PrefsStore.getBrokerPort(BlockCamApplication.appContext))
                            .build();
                }
            }

            // Connects only while the stored flag says disconnected. This lets publish call
            // connect on every send without reconnecting each time.
            if (!PrefsStore.isConnected(BlockCamApplication.appContext)) {
                String customerId = PrefsStore.getCustomerId(BlockCamApplication.appContext);
                // Blocking connect with the customer ID as username, the password bytes in the
                // platform default charset, and a 10-second keep-alive. If it throws, subscribe is
                // skipped and the catch logs the error.
                client.toBlocking().connectWith().simpleAuth().username(customerId)
                        .password(PrefsStore.getPassword(BlockCamApplication.appContext).getBytes()).applySimpleAuth()
                        .keepAlive(10).send();

                //subscribe to received messages from Connector
                subscribe();
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Stores the new state, starts the connect-time work only when connected, and in both cases
     * asks the UI to refresh the status.
     */
    public static void onConnectionChanged(boolean isConnected) {
        try {
            AppLogger.logInfo("MQTT client connected: " + isConnected);
            PrefsStore.putBoolean("isConnected", isConnected);
            if (isConnected) {
                // Re-enables the gateway flag that onDisconnected requires before it reconnects.
                PrefsStore.putBoolean("isGatewayEnabled", true);
                // The publishes and database work run on a new thread so the caller is not blocked
                // by blocking sends or SQLite access.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        //publish Thing Data
                        publishThingData(false);

                        ArrayList<GeofenceRecord> geoEvents = null;
                        ArrayList<GeofenceRecord> timeEvents = null;
                        // Each table is fetched in its own try, so a failure reading one does not
                        // stop the other from being published.
                        try {

                            //Get Geofence alerts on Startup
                            geoEvents = GeoFenceDatabase.getInstance().getEvents();
                        } catch (Exception e) {
                            AppLogger.logException(e);
                        }
                        //Get TelraVex alerts on Startup
                        try {
                            timeEvents = TelraVexDatabase.getInstance().getEvents();
                        } catch (Exception e) {
                            AppLogger.logException(e);
                        }
                        //Publish Geofence Alerts on Startup
                        if (geoEvents != null) {
                            for (GeofenceRecord event : geoEvents) {
                                publishFenceAlert(event.fenceType, event.entered, event.eventTime);
                            }
                        }
                        //Publish TelraVex Alerts on Startup
                        if (timeEvents != null) {
                            for (GeofenceRecord event : timeEvents) {
                                publishFenceAlert(event.fenceType, event.entered, event.eventTime);
                            }
                        }
                        // Once the publish calls return, both tables are dropped and recreated,
                        // emptying them. This happens whatever each publish did, since publish
                        // only logs its errors.
                        GeoFenceDatabase geofenceDb = GeoFenceDatabase.getInstance();
                        SQLiteDatabase geosqLiteDatabase = geofenceDb.getWritableDatabase();
                        try {
                            geosqLiteDatabase.execSQL("DROP TABLE IF EXISTS GeoFence");
                            geofenceDb.onCreate(geosqLiteDatabase);
                        } catch (Exception exception) {
                            AppLogger.logException(exception);
                        } finally {
                            // Closing in finally releases the handle even if the drop or onCreate
                            // throws.
                            geosqLiteDatabase.close();
                        }
                        TelraVexDatabase telravexDb = TelraVexDatabase.getInstance();
                        SQLiteDatabase timesqLiteDatabase = telravexDb.getWritableDatabase();
                        try {
                            timesqLiteDatabase.execSQL("DROP TABLE IF EXISTS TelraVex");
                            telravexDb.onCreate(timesqLiteDatabase);
                        } catch (Exception exception) {
                            AppLogger.logException(exception);
                        } finally {
                            timesqLiteDatabase.close();
                        }
                    }
                }).start();
            }
            // Post a runnable to the main thread's message queue
            try {
                // Posting to the main looper runs MainActivity's update on the UI thread, for both
                // connect and disconnect events.
                new Handler(Looper.getMainLooper()).post(new ConnectionStatusRefresher());
            } catch (Exception exception) {
                AppLogger.logException(exception);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }

    }

    /**
     * Reconnects only while login is done, the gateway is enabled, the licence is not
     * exceeded, the client id still matches this device and the network is marked available;
     * otherwise it just logs why.
     */
    public static void onDisconnected(Mqtt3ClientDisconnectedContext errorEvent) {
        try {

            AppLogger.logInfo("Disconnected");
            // Records the disconnect first, so a later connect() sees "isConnected" as false and
            // connects again.
            onConnectionChanged(false);

            // "Reconnecting..." is logged before the checks, so it appears even when no reconnect
            // follows.
            String msg = "Reconnecting...";
            AppLogger.logInfo(msg);

            boolean tryReconnect = false;
            if (PrefsStore.isLoginDone(BlockCamApplication.appContext)) {
                if (PrefsStore.getBoolean("isGatewayEnabled", true) && !PrefsStore.isLicenseExceeded(BlockCamApplication.appContext)) {
                    // reconnect only while the client identifier still matches this device
                    if (errorEvent.getClientConfig().getClientIdentifier().map(Object::toString).orElse("")
                            .equals(DeviceJobProcessor.getThingAndCustomerId())) {
                        if (Boolean.valueOf(PrefsStore.getBoolean("networkStatus", false))) {
                            tryReconnect = true;
                        } else {
                            msg = "Network not available";
                        }
                    } else {
                        msg = "Device deleted terminating connection";
                    }

                } else {
                    msg = "Device deleted terminating connection";
                }
            } else {
                msg = "Device deleted terminating connection";
            }

            if (tryReconnect) {
                // The reconnector reuses the same client with the current stored credentials, and
                // the reconnect is scheduled one second later.
                errorEvent.getReconnector().connectWith().simpleAuth()
                        .username(PrefsStore.getCustomerId(BlockCamApplication.appContext))
                        .password(PrefsStore.getPassword(BlockCamApplication.appContext).getBytes()).applySimpleAuth()
                        .applyConnect().reconnect(true).delay(1L, TimeUnit.SECONDS);
            } else {
                AppLogger.logInfo(msg);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * If connect failed, the send below throws, and the payload is only logged; it is neither
     * queued nor retried.
     */
    public static void publish(String payload) {
        try {
            connect();
            AppLogger.logInfo("Publishing data: " + payload);
            client.toBlocking().publishWith().topic("DEVICETOCONNECTOR").payload(payload.getBytes()).send();
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * For example, the result has the shape
     * {"data":{"fenceType":label,"in":true,"time":time,"thingId":...,"customerId":...},"subTopic":"alerts"}
     * and is sent through publish.
     */
    public static void publishFenceAlert(AppConstants.FenceAlertType fenceType, boolean in, String time) {
        try {
            JSONObject alertsJson = new JSONObject();

            JSONObject data = new JSONObject();
            data.put("fenceType", fenceType.label);
            data.put("in", in);
            data.put("time", time);
            data.put("thingId", DeviceJobProcessor.getThingId(BlockCamApplication.appContext));
            data.put("customerId", PrefsStore.getCustomerId(BlockCamApplication.appContext));

            alertsJson.put("data", data);
            alertsJson.put("subTopic", "alerts");

            publish(alertsJson.toString());
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    public static void disconnect() {
        try {
            // Relies on connect having built the client; before that, the call throws and is
            // logged.
            client.toBlocking().disconnect();
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Publishes only while CameraBlockService is running. forceEnable=true skips the
     * licence-exceeded check, and onConnectionChanged passes false. A blank result from
     * buildThingDataJson is logged, not sent.
     */
    public static void publishThingData(boolean forceEnable) {
        try {
            if (CameraBlockService.isRunning()) {
                if (forceEnable || !PrefsStore.isLicenseExceeded(BlockCamApplication.appContext)) {
                    String thingData = DeviceJobProcessor.buildThingDataJson();
                    if (!AppUtils.isBlank(thingData)) {
                        publish(thingData);
                    } else {
                        AppLogger.logInfo("Thing data null");
                    }
                } else {
                    AppLogger.logInfo("Publish Thing Data failed. licenseExceeded : " + PrefsStore.isLicenseExceeded(BlockCamApplication.appContext));
                }
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    public static void subscribe() {
        try {
            AppLogger.logInfo("Inititating subscription");

            // Commands arrive on "CONNECTORTODEVICE/<thingId>/<customerId>" and are handled by
            // CommandMessageHandler.
            String commandTopic = "CONNECTORTODEVICE/" + DeviceJobProcessor.getThingId(BlockCamApplication.appContext) + "/" + PrefsStore.getCustomerId(BlockCamApplication.appContext);
            // The async API sends the subscription without waiting for the broker's
            // acknowledgement, so a rejected subscription does not reach this catch.
            client.toAsync().subscribeWith().topicFilter(commandTopic)
                    .callback(CommandMessageHandler.instance)
                    .send();

            // Broadcasts for the whole customer, on "broadcast/<customerId>", go to
            // GatewayDisabledHandler.
            String broadcastTopic = "broadcast/" + PrefsStore.getCustomerId(BlockCamApplication.appContext);
            client.toAsync().subscribeWith().topicFilter(broadcastTopic)
                    .callback(GatewayDisabledHandler.instance)
                    .send();
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }
}
