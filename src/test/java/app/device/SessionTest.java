package app.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import com.zallaren.blockcamera.CameraBlockService;
import com.zallaren.blockcamera.MainActivity;
import com.zallaren.camlock.R;

import app.AppUtils;
import app.PrefsStore;
import app.storage.GeoFenceDatabase;
import app.storage.TelraVexDatabase;
import io.moquette.broker.Server;
import management.ManagementService;

import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Device session started by CameraBlockService against the broker; the management stand-in sends the commands. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {
    /**
     * These are static so the broker and management host are shared by every test and started
     * once.
     */
    static int PORT;
    static Server broker;
    static ManagementService server;
    Context app;
    String thingId;
    String firstThingData;

    @AfterClass
    public static void stopHosts() {
        server.stop();
        broker.stopServer();
    }

    @Before
    public void setUp() throws Exception {
        if (server == null) {
            PORT = ManagementService.freePort();
            broker = ManagementService.startBroker(PORT);
            server = new ManagementService(PORT);
            // Session tests reach the broker through the stored prefs below, not through the login
            // host.
            server.start(0);
        }
        app = RuntimeEnvironment.getApplication();
        PrefsStore.putString("customerID", "acme");
        PrefsStore.putString("password", "s3cret");
        PrefsStore.putString("brokerUrl", "127.0.0.1");
        // commit writes synchronously, so the port is in place before the service reads it.
        PrefsStore.prefs.edit().putInt("brokerPort", PORT).commit();
        PrefsStore.putBoolean("islogindone", true);
        thingId = DeviceJobProcessor.getThingId(app);
        // Clears any client left by an earlier test so the service builds a new one.
        MqttConnector.client = null;
        server.received.clear();
        Robolectric.buildService(CameraBlockService.class).create().startCommand(0, 1);
        // Waits up to 15 s for the first thingData. Connect tests read it later.
        firstThingData = server.next("thingData", 15);
        assertNotNull("no thing data after connect", firstThingData);
        // The pause lets the remaining connect-time messages arrive. The second clear then drops
        // them so each test sees only its own replies.
        Thread.sleep(1000);
        server.received.clear();
    }

    @After
    public void tearDown() {
        PrefsStore.putBoolean("islogindone", false); // this test's client must not reconnect
        MqttConnector.disconnect();
        MqttConnector.client = null;
    }

    private JSONObject command(String subTopic, String data, String replyTopic) throws Exception {
        // data is spliced in as raw JSON text, so callers must pass a valid object literal.
        server.command(thingId, "acme", "{\"subTopic\":\"" + subTopic + "\",\"data\":" + data + "}");
        String reply = server.next(replyTopic, 10);
        assertNotNull(replyTopic + " missing", reply);
        return new JSONObject(reply).getJSONObject("data");
    }

    /**
     * Polls 50 × 200 ms, about 10 s, idling the main looper each pass so posted UI work runs. The
     * final assert fails if the condition never held.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 50 && !condition.getAsBoolean(); i++) {
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void connectPublishesThingData() throws Exception {
        JSONObject data = new JSONObject(firstThingData).getJSONObject("data");
        assertTrue(PrefsStore.isConnected(app));
        // The MQTT client id is "thingId,customerId". The drop tests disconnect it by that id.
        assertEquals(thingId + ",acme", MqttConnector.client.getConfig().getClientIdentifier().get().toString());
        assertEquals(thingId, data.getString("thingId"));
        assertEquals("acme", data.getString("customerId"));
        assertEquals("Home", data.getString("groupPath"));
        assertEquals(app.getString(R.string.blockCamera), data.getString("connectorName"));
        JSONArray rows = data.getJSONArray("properties");
        assertEquals(18, rows.length());
        assertEquals("Disable Second Space", rows.getJSONObject(1).getString("label"));
        assertEquals("Notes", rows.getJSONObject(15).getString("label"));
        assertEquals("Geo Fence", rows.getJSONObject(17).getString("label"));
    }

    @Test
    public void updateAnswersSixteenProperties() throws Exception {
        JSONObject reply = command("update", "{\"jobDetails\":\"j1\"}", "updateResponse");
        assertEquals(thingId, reply.getString("thingId"));
        assertEquals(16, reply.getJSONObject("properties").length());
        assertTrue(reply.getBoolean("isSuccess"));
        assertEquals("j1", reply.getString("jobDetails"));
    }

    @Test
    public void propertyJobStoresSettings() throws Exception {
        JSONObject reply = command("propertyJob",
                "{\"propertyPayload\":{\"blockcamera\":true,\"camlockagentuninstallation\":true},\"jobDetails\":\"j2\"}",
                "propertyJobResponse");
        assertTrue(reply.getBoolean("isSuccess"));
        assertTrue(PrefsStore.isBlockCamera(app));
        assertTrue(PrefsStore.isHardenInstall(app));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.showedToast("Camera Blocked"));
    }

    @Test
    public void actionJobIsOnlyLogged() throws Exception {
        // A snapshot of all prefs. Equality afterwards shows the actionJob changed none of them.
        Map<String, ?> prefsBefore = PrefsStore.prefs.getAll();
        server.command(thingId, "acme", "{\"subTopic\":\"actionJob\",\"data\":{\"actionPayload\":{\"blockcamera\":true},"
                + "\"jobDetails\":\"j3\"}}");
        // commands are handled in order: the first reply after the actionJob is the update's
        server.command(thingId, "acme", "{\"subTopic\":\"update\",\"data\":{}}");
        assertEquals("updateResponse", new JSONObject(server.received.poll(10, TimeUnit.SECONDS)).getString("subTopic"));
        assertEquals(prefsBefore, PrefsStore.prefs.getAll());
    }

    @Test
    public void secretPasswordActivates() throws Exception {
        // Both are set first so the reply can be seen clearing the licence flag and echoing the
        // token as fcmId.
        PrefsStore.putBoolean("isLicenseExceeded", true);
        PrefsStore.putString("fcmtoken", "tok");
        // The activity is created before the command so the rename can be seen reaching a live
        // view. await is needed because the update is posted to the main thread.
        TextView shownName = Robolectric.buildActivity(MainActivity.class).create().get().findViewById(R.id.deviceName);
        JSONObject reply = command("secretPassword",
                "{\"thingId\":\"" + thingId + "\",\"secretPassword\":\"n3w\",\"DeviceName\":\"Desk 7\"}", "GetSentryKey");
        assertEquals("acme", reply.getString("customerId"));
        assertEquals("tok", reply.getString("fcmId"));
        assertEquals("n3w", PrefsStore.getPassword(app));
        assertFalse(PrefsStore.isLicenseExceeded(app));
        await(() -> "Desk 7".contentEquals(shownName.getText()));
        assertEquals("Desk 7", PrefsStore.getDeviceName(app));
        // The device name from this command is also stored as the employee id.
        assertEquals("Desk 7", PrefsStore.getEmpId(app));
    }

    @Test
    public void nameChangeRenames() throws Exception {
        JSONObject reply = command("nameChange", "{\"nameChangeJobPayload\":{\"deviceName\":\"Lobby\"}}", "nameChangeResponse");
        assertTrue(reply.getBoolean("isSuccess"));
        assertEquals("Lobby", PrefsStore.getDeviceName(app));
        // A rename also publishes fresh thingData carrying the new name.
        assertEquals("Lobby", new JSONObject(server.next("thingData", 10)).getJSONObject("data").getString("name"));
    }

    @Test
    public void deleteDeviceWipesAndDisconnects() throws Exception {
        JSONObject reply = command("DeleteDevice", "{\"thingId\":\"" + thingId + "\"}", "DeleteDeviceResponse");
        assertEquals(thingId, reply.getString("thingId"));
        // DeleteDevice ends with the client cleared. await allows for that happening after the
        // reply.
        await(() -> MqttConnector.client == null);
        assertNull(PrefsStore.getCustomerId(app));
    }

    @Test
    public void registrationFailedExceedsLicence() throws Exception {
        server.command(thingId, "acme", "{\"subTopic\":\"registrationFailed\",\"data\":{\"thingId\":\"" + thingId
                + "\",\"reason\":\"no licence\"}}");
        // registrationFailed marks the licence exceeded and disconnects. The toast appends the
        // given reason to "Registration failed ".
        await(() -> PrefsStore.isLicenseExceeded(app) && !MqttConnector.client.getState().isConnected());
        assertTrue(ShadowToast.showedToast("Registration failed no licence"));
    }

    @Test
    public void broadcastDisablesGateway() throws Exception {
        server.broadcast("acme", "{\"status\":\"disabled\"}");
        // The default is true, so this holds only once the broadcast has stored the gateway as
        // disabled and the client has disconnected.
        await(() -> !PrefsStore.getBoolean("isGatewayEnabled", true) && !MqttConnector.client.getState().isConnected());
    }

    @Test
    public void dropReconnectsOnlyWhenAllowed() throws Exception {
        // The connectivity broadcast sets networkStatus true. A dropped client reconnects only
        // while it is true.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PrefsStore.getBoolean("networkStatus", false));
        broker.disconnectClient(thingId + ",acme");
        assertNotNull("no reconnect", server.next("thingData", 10));
        assertTrue(PrefsStore.isConnected(app));

        // With networkStatus false, a drop gets no reconnect within 4 s and isConnected goes
        // false.
        PrefsStore.putBoolean("networkStatus", false);
        broker.disconnectClient(thingId + ",acme");
        assertNull(server.next("thingData", 4));
        assertFalse(PrefsStore.isConnected(app));
        // screen on while offline: ScreenOnReceiver publishes, which connects again
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(server.next("thingData", 10));
    }

    @Test
    public void connectPublishesStoredFenceAlertsAndResetsTables() throws Exception {
        GeoFenceDatabase.instance = null; // Robolectric keeps statics between tests; a fresh process has none
        TelraVexDatabase.instance = null;
        String time = AppUtils.getDeviceTime();
        GeoFenceDatabase.getInstance().insertEvent(true, time);
        TelraVexDatabase.getInstance().insertEvent(false, time);
        // Online, so the forced drop reconnects. Reconnecting publishes the stored geo alert
        // first, then the time-fence one.
        PrefsStore.putBoolean("networkStatus", true);
        broker.disconnectClient(thingId + ",acme");
        JSONObject geo = new JSONObject(server.next("alerts", 10)).getJSONObject("data");
        JSONObject timed = new JSONObject(server.next("alerts", 10)).getJSONObject("data");
        assertEquals("geo-fence", geo.getString("fenceType"));
        assertTrue(geo.getBoolean("in"));
        assertEquals(time, geo.getString("time"));
        assertEquals(thingId, geo.getString("thingId"));
        assertEquals("Time Fence", timed.getString("fenceType"));
        assertFalse(timed.getBoolean("in"));
        Thread.sleep(1000); // the tables are reset right after the alerts are sent
        assertTrue(GeoFenceDatabase.getInstance().getEvents().isEmpty());
        assertTrue(TelraVexDatabase.getInstance().getEvents().isEmpty());
    }

    @Test
    public void invalidMessagesAreDropped() throws Exception {
        // A message must be an object with a subTopic and an object data. An actionJob needs
        // actionPayload and jobDetails, though an empty payload is enough. A propertyJob without
        // jobDetails is dropped, as the command below shows.
        assertFalse(DeviceJobProcessor.isValidMessage(" "));
        assertFalse(DeviceJobProcessor.isValidMessage("[1]"));
        assertFalse(DeviceJobProcessor.isValidMessage("{\"data\":{}}"));
        assertFalse(DeviceJobProcessor.isValidMessage("{\"subTopic\":\"update\"}"));
        assertFalse(DeviceJobProcessor.isValidMessage("{\"subTopic\":\"update\",\"data\":\"x\"}"));
        assertFalse(DeviceJobProcessor.isValidMessage("{\"subTopic\":\"propertyJob\",\"data\":{\"propertyPayload\":{}}}"));
        assertFalse(DeviceJobProcessor.isValidMessage("{\"subTopic\":\"actionJob\",\"data\":{\"jobDetails\":\"j\"}}"));
        assertTrue(DeviceJobProcessor.isValidMessage("{\"subTopic\":\"actionJob\",\"data\":{\"actionPayload\":{},\"jobDetails\":\"j\"}}"));
        assertTrue(DeviceJobProcessor.isValidMessage("{\"subTopic\":\"update\",\"data\":{}}"));
        server.command(thingId, "acme", "{\"subTopic\":\"propertyJob\",\"data\":{\"propertyPayload\":{\"blockcamera\":true}}}");
        // An invalid message gets no reply within 3 s and changes no setting.
        assertNull(server.next("propertyJobResponse", 3));
        assertFalse(PrefsStore.isBlockCamera(app));
    }

    @Test
    public void licenceGateHoldsThingDataUnlessForced() throws Exception {
        PrefsStore.putBoolean("isLicenseExceeded", true);
        // Runs on the test thread, so by the next line the licence flag has already held the
        // publish back.
        new ThingDataPublishThread().run();
        assertNull(server.next("thingData", 2));
        MainActivity home = Robolectric.buildActivity(MainActivity.class).create().get();
        // Sync now publishes even while the licence flag is set.
        home.findViewById(R.id.syncnow).performClick();
        assertNotNull(server.next("thingData", 10));
    }
}
