package app.geofence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.internal.safeparcel.SafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.hivemq.client.mqtt.mqtt3.message.publish.Mqtt3Publish;
import com.zallaren.blockcamera.geofencing.GeofenceBroadcastReceiver;
import com.zallaren.blockcamera.telravex.TelravexReceiver;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TreeMap;

import app.AppUtils;
import app.PrefsStore;
import app.device.CommandMessageHandler;
import app.device.DeviceJobProcessor;
import app.storage.GeoFenceDatabase;
import app.storage.GeofenceRecord;
import app.storage.TelraVexDatabase;
import app.telravex.PolicyState;
import playservices.RecordingGeofencingClient;

/**
 * The LocationServices shadow hands out the recording client, reachable as
 * RecordingGeofencingClient.last.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingGeofencingClient.ShadowLocationServices.class,
        instrumentedPackages = "com.google.android.gms.location.LocationServices")
public class FencesTest {
    /**
     * Two fences. The single-quoted JSON is accepted by the lenient org.json parser.
     */
    static final String GEO = "{'primary':true,'secondary':{'alerts':{'device':{'enable':true}},'value':["
            + "{'lat':'12.5','long':'77.25','radius':'150','name':'Office'},{'lat':'13','long':'78','radius':'200','name':'Home'}]}}";
    /**
     * A weekly fence on days "0,2" (Monday and Wednesday) from 9:30 to 17:0, and a dated fence
     * from 2031-5-15 to 2031-5-16 from 8:0 to 18:0.
     */
    static final String TIME = "{'primary':true,'secondary':{'alerts':{'device':{'enable':true}},'value':["
            + "{'type':'time','starttime':'9:30','endtime':'17:0','startdate':'','enddate':'','days':'0,2','TimeZoneType':0},"
            + "{'type':'datetime','starttime':'8:0','endtime':'18:0','startdate':'2031-5-15','enddate':'2031-5-16','days':'','TimeZoneType':0}]}}";

    Application app = RuntimeEnvironment.getApplication();
    AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);

    @Before
    public void setUp() {
        // Robolectric keeps statics between tests, so the client, databases and debounce stamps
        // are reset here.
        RecordingGeofencingClient.last = null;
        GeoFenceDatabase.instance = null;
        TelraVexDatabase.instance = null;
        GeofenceBroadcastReceiver.lastEnterMillis = 0;
        GeofenceBroadcastReceiver.lastExitMillis = 0;
        // The notification texts start with this device name.
        PrefsStore.putString("device_Name", "Phone1");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * Feeds the message to the same handler MQTT messages reach, then idles the main looper so
     * posted toasts and UI work run.
     */
    static void propertyJob(String key, String value) throws Exception {
        JSONObject data = new JSONObject().put("jobDetails", "job1")
                .put("propertyPayload", new JSONObject().put(key, new JSONObject(value)));
        String msg = new JSONObject().put("subTopic", "propertyJob").put("data", data).toString();
        CommandMessageHandler.instance.accept(Mqtt3Publish.builder().topic("CONNECTORTODEVICE").payload(msg.getBytes()).build());
        shadowOf(Looper.getMainLooper()).idle();
    }

    String lastNotification() {
        List<Notification> all = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // The text of the newest notification, or null when there is none.
        return all.isEmpty() ? null : all.get(all.size() - 1).extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    /**
     * Alarms keyed by request code. TreeMap keeps them in numeric order, and a repeated code keeps
     * only the later alarm.
     */
    TreeMap<Integer, ScheduledAlarm> scheduled() {
        TreeMap<Integer, ScheduledAlarm> map = new TreeMap<>();
        for (ScheduledAlarm a : shadowOf(alarms).getScheduledAlarms()) {
            map.put(shadowOf(a.operation).getRequestCode(), a);
        }
        return map;
    }

    List<String> alarmRows() {
        List<String> rows = new ArrayList<>();
        // Rows are ordered by request_code so the expected lists are stable.
        try (Cursor c = TelraVexDatabase.getInstance().getReadableDatabase().query("TelraVexAlarm", null, null, null, null, null, "request_code")) {
            for (String[] r : TelraVexDatabase.readAlarms(c)) rows.add(String.join("|", r));
        }
        return rows;
    }

    String events(ArrayList<GeofenceRecord> list) {
        StringBuilder sb = new StringBuilder();
        for (GeofenceRecord r : list) sb.append(r.fenceType).append(r.entered ? " in;" : " out;");
        return sb.toString();
    }

    @Test
    public void geoFenceJobStoresFencesRegistersThemAndStartsGps() throws Exception {
        propertyJob("geofence", GEO);

        assertEquals(new JSONObject(GEO).toString(), PrefsStore.getString("geoValue", null));
        assertTrue(PrefsStore.getBoolean("geofenceenabled", false));
        assertTrue(PrefsStore.getBoolean("geofence_notification", false));
        // Lists are comma-joined and numbers stored as doubles, so "13" reads back as 13.0. Names
        // get a fixed prefix.
        assertEquals("12.5,13.0 77.25,78.0 150.0,200.0 CamLockFenceOffice,CamLockFenceHome", PrefsStore.getString("geofencelat", "")
                + " " + PrefsStore.getString("geofencelong", "") + " " + PrefsStore.getString("geofenceradius", "") + " " + PrefsStore.getGeofenceName(app));
        RecordingGeofencingClient client = RecordingGeofencingClient.last;
        // no fences were stored before: the empty removal is skipped
        assertTrue(client.removed.isEmpty());
        GeofencingRequest request = client.added.get(0);
        // With enter|exit as the initial trigger, a device already inside or outside gets an event
        // as soon as the fences are registered.
        assertEquals(GeofencingRequest.INITIAL_TRIGGER_ENTER | GeofencingRequest.INITIAL_TRIGGER_EXIT, request.getInitialTrigger());
        assertEquals(2, request.getGeofences().size());
        Geofence office = request.getGeofences().get(0);
        assertEquals("CamLockFenceOffice", office.getRequestId());
        // enter|exit, never expiring
        assertTrue(office.toString(), office.toString().contains("transitions:3 12.500000, 77.250000 150m") && office.toString().endsWith("@-1]"));
        PendingIntent pi = client.intents.get(0);
        // Request code 0. transition() builds the same intent with code 0, so its getBroadcast
        // matches this registered PendingIntent.
        assertEquals(0, shadowOf(pi).getRequestCode());
        assertEquals(GeofenceBroadcastReceiver.class.getName(), shadowOf(pi).getSavedIntent().getComponent().getClassName());
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // GPS updates are registered with the shared empty listener. The switch-off below checks
        // that they are removed.
        assertTrue(shadowOf(lm).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).contains(AppUtils.emptyLocationListener));

        // switched off: the stored fences are removed, GPS updates stop, nothing is added
        propertyJob("geofence", "{'primary':false}");
        assertFalse(PrefsStore.getBoolean("geofenceenabled", true));
        // A single removal call carrying both stored ids.
        assertEquals("[[CamLockFenceOffice, CamLockFenceHome]]", client.removed.toString());
        // Still one add: switching off registers nothing new.
        assertEquals(1, client.added.size());
        assertTrue(shadowOf(lm).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
    }

    /** The broadcast as Play services fills in the registered PendingIntent. */
    void transition(int type) throws Exception {
        Intent fill = new Intent();
        fill.putExtra("com.google.android.location.intent.extra.transition", type);
        ArrayList<byte[]> fences = new ArrayList<>();
        // Transition types 3 means enter and exit.
        fences.add(SafeParcelableSerializer.serializeToBytes((SafeParcelable) new Geofence.Builder().setRequestId("CamLockFenceOffice")
                .setCircularRegion(12.5, 77.25, 150).setTransitionTypes(3).setExpirationDuration(Geofence.NEVER_EXPIRE).build()));
        fill.putExtra("com.google.android.location.intent.extra.geofence_list", fences);
        fill.putExtra("com.google.android.location.intent.extra.triggering_location", new Location("fused"));
        // FLAG_MUTABLE is required for the fill-in extras to be merged on send. Without it, the
        // receiver gets no transition.
        PendingIntent.getBroadcast(app, 0, new Intent(app, GeofenceBroadcastReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE).send(app, 0, fill);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The receiver debounces on the wall clock: move its last-event stamps 61 s back. */
    static void minuteLater() {
        // 61 s is one second past the 60 s debounce window.
        GeofenceBroadcastReceiver.lastEnterMillis -= 61000;
        GeofenceBroadcastReceiver.lastExitMillis -= 61000;
    }

    @Test
    public void geoFenceTransitionsBlockAndUnblockStoreAndNotify() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        PrefsStore.putBoolean("geofence_notification", true);

        transition(Geofence.GEOFENCE_TRANSITION_ENTER);
        assertTrue(PrefsStore.isBlockCamera(app));
        assertTrue(ShadowToast.showedToast("Entering geofence..Admin policies will be applied..."));
        assertTrue(lastNotification(), lastNotification().startsWith("Phone1 entered the geofence at "));
        // an enter within 60 s of the last one is dropped
        transition(Geofence.GEOFENCE_TRANSITION_ENTER);
        // The second enter was dropped, so only one event is stored.
        assertEquals(1, GeoFenceDatabase.getInstance().getEvents().size());

        minuteLater();
        transition(Geofence.GEOFENCE_TRANSITION_EXIT);
        assertFalse(PrefsStore.isBlockCamera(app));
        assertTrue(ShadowToast.showedToast("Exiting geofence..Admin policies will be revoked..."));
        assertTrue(lastNotification(), lastNotification().startsWith("Phone1 exited the geofence at "));
        assertEquals("GEO_FENCE_ALERT in;GEO_FENCE_ALERT out;", events(GeoFenceDatabase.getInstance().getEvents()));

        // while online, events are ignored
        minuteLater();
        // Online, so the enter neither blocks nor adds a stored event.
        PrefsStore.putBoolean("isConnected", true);
        transition(Geofence.GEOFENCE_TRANSITION_ENTER);
        assertFalse(PrefsStore.isBlockCamera(app));
        assertEquals(2, GeoFenceDatabase.getInstance().getEvents().size());
    }

    @Test
    public void timeFenceJobSchedulesAlarmsAndRecordsWeeklyOnes() throws Exception {
        propertyJob("timefence", TIME);

        assertEquals(new JSONObject(TIME).toString(), PrefsStore.getString("telravexValue", null));
        assertTrue(PrefsStore.getBoolean("telravex_notification", false));
        assertEquals("time,datetime 0,2;", PrefsStore.getString("timefencetype", "") + " " + PrefsStore.getString("timefencedays", ""));
        TreeMap<Integer, ScheduledAlarm> map = scheduled();
        // Monday (Calendar 2) and Wednesday (4): 142100000/142200000 + day*10000 + h*100 + m; dated 142100/142200 + day of month
        assertEquals("[142115, 142216, 142120930, 142140930, 142221700, 142241700]", map.keySet().toString());
        // Only weekly alarms are recorded in the table, one row per day with its time and Calendar
        // day.
        assertEquals(List.of("142120930|9:30|2", "142140930|9:30|4", "142221700|17:0|2", "142241700|17:0|4"), alarmRows());
        ScheduledAlarm start = map.get(142120930);
        assertTrue(start.getType() == AlarmManager.RTC && start.isAllowWhileIdle());
        Intent intent = shadowOf(start.operation).getSavedIntent();
        assertEquals(TelravexReceiver.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("isEntering", false));
        // Only weekly alarms carry reqCode, which their re-arming relies on. Dated ones have none.
        assertEquals("142120930", intent.getStringExtra("reqCode"));
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(start.getTriggerAtMs());
        assertEquals(Calendar.MONDAY, at.get(Calendar.DAY_OF_WEEK));
        assertEquals(9 * 60 + 30, at.get(Calendar.HOUR_OF_DAY) * 60 + at.get(Calendar.MINUTE));
        Intent dated = shadowOf(map.get(142216).operation).getSavedIntent();
        assertFalse(dated.getBooleanExtra("isEntering", true));
        assertNull(dated.getStringExtra("reqCode"));
        at.setTimeInMillis(map.get(142115).getTriggerAtMs());
        // Calendar.MONTH is zero-based, so May reads 4.
        assertEquals("2031-4-15 8:0", at.get(Calendar.YEAR) + "-" + at.get(Calendar.MONTH) + "-" + at.get(Calendar.DAY_OF_MONTH)
                + " " + at.get(Calendar.HOUR_OF_DAY) + ":" + at.get(Calendar.MINUTE));
    }

    @Test
    public void timeFenceAlarmsEnterAndExitStoreNotifyAndRearmNextWeek() throws Exception {
        PrefsStore.putBoolean("telravex_notification", true);
        // Day "0" means Monday only, giving 142120930 for the start and 142221700 for the end.
        DeviceJobProcessor.scheduleWeeklyAlarms("9:30", "17:0", "0", 0);

        shadowOf(alarms).fireAlarm(scheduled().get(142120930));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PrefsStore.isBlockCamera(app));
        assertTrue(ShadowToast.showedToast("Entering Time Fence..Admin policies will be applied..."));
        assertTrue(lastNotification(), lastNotification().startsWith("Phone1 entered the time fence at "));
        long week = Duration.ofDays(7).toMillis();
        // Re-armed about one week ahead, with a tolerance of ±1 day.
        long next = scheduled().get(142120930).getTriggerAtMs() - System.currentTimeMillis();
        assertTrue(next > week - Duration.ofDays(1).toMillis() && next < week + Duration.ofDays(1).toMillis());

        shadowOf(alarms).fireAlarm(scheduled().get(142221700));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(PrefsStore.isBlockCamera(app));
        assertTrue(lastNotification(), lastNotification().startsWith("Phone1 exited the time fence at "));
        assertEquals("TIME_FENCE_ALERT in;TIME_FENCE_ALERT out;", events(TelraVexDatabase.getInstance().getEvents()));
        // The re-armed exit alarm still carries reqCode, so it can re-arm again.
        assertTrue(shadowOf(scheduled().get(142221700).operation).getSavedIntent().hasExtra("reqCode"));
    }

    @Test
    public void skippedTimeFenceAlarmIsRearmedNextWeekAsWhatItWas() throws Exception {
        PrefsStore.putBoolean("isConnected", true); // online: the firing neither blocks nor unblocks
        PrefsStore.putBoolean("blockCamera", true);
        DeviceJobProcessor.scheduleWeeklyAlarms("9:30", "17:0", "0", 0);

        shadowOf(alarms).fireAlarm(scheduled().get(142221700));
        shadowOf(Looper.getMainLooper()).idle();
        // The skipped exit left the camera blocked. It is still re-armed a week on as an exit.
        assertTrue(PrefsStore.isBlockCamera(app));
        ScheduledAlarm exit = scheduled().get(142221700);
        long next = exit.getTriggerAtMs() - System.currentTimeMillis(), week = Duration.ofDays(7).toMillis();
        assertTrue(next > week - Duration.ofDays(1).toMillis() && next < week + Duration.ofDays(1).toMillis());
        assertFalse(shadowOf(exit.operation).getSavedIntent().getBooleanExtra("isEntering", true));
    }

    @Test
    public void bootRestoresTimeFenceAlarms() throws Exception {
        PrefsStore.putString("telravexValue", new JSONObject(TIME).toString());
        // At boot the alarms are rebuilt from the stored telravexValue alone.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[142115, 142216, 142120930, 142140930, 142221700, 142241700]", scheduled().keySet().toString());
    }

    @Test
    public void parsersRejectBadJsonAndEmptyDisabledFences() throws Exception {
        // An enabled fence with no value list parses to null.
        assertNull(GeofenceConfigParser.parse(new JSONObject("{'primary':true,'secondary':{}}")));
        // A non-boolean primary parses to null.
        assertNull(DeviceJobProcessor.parseTelraVexData(new JSONObject("{'primary':'maybe'}")));
        GeofenceConfig off = GeofenceConfigParser.parse(new JSONObject(GEO).put("primary", false));
        // When disabled, the parser returns an empty config with alerts off, even though value and
        // alerts are present.
        assertFalse(off.primary || off.alertsEnabled || !off.geofences.isEmpty());
        PolicyState offTime = DeviceJobProcessor.parseTelraVexData(new JSONObject(TIME).put("primary", false));
        assertFalse(offTime.enabled || offTime.alertsEnabled || !offTime.entries.isEmpty());

        // a bad time fence is stored but changes nothing else; a disabled one cancels the recorded alarms
        propertyJob("timefence", TIME);
        propertyJob("timefence", "{'primary':true}");
        assertEquals("{\"primary\":true}", PrefsStore.getString("telravexValue", null));
        // The bad fence replaced the stored JSON, but the four recorded alarms remain.
        assertEquals(4, alarmRows().size());
        propertyJob("timefence", "{'primary':false}");
        assertFalse(PrefsStore.isTelraVexEnabled(app));
        assertTrue(alarmRows().isEmpty());
        // Disabling cancels only the alarms recorded in the table. The dated alarms stay
        // scheduled.
        assertEquals("[142115, 142216]", scheduled().keySet().toString());
    }

    @Test
    public void alarmRequestCodesEncodeDayAndTime() {
        // Sunday ("6" -> Calendar 1) 1:20-3:5 and 3:0-4:0; dated alarms by day of month only, one ending on the 5th
        DeviceJobProcessor.scheduleWeeklyAlarms("1:20", "3:5", "6", 1);
        DeviceJobProcessor.scheduleWeeklyAlarms("3:0", "4:0", "6", 0);
        DeviceJobProcessor.scheduleDateAlarms("0:0", "23:59", "2030-1-1", "2030-12-31", 0);
        DeviceJobProcessor.scheduleDateAlarms("0:0", "0:0", "2030-1-15", "2030-2-5", 0);
        // Sunday 1:20 gives 142100000 + 1×10000 + 120 = 142110120, and the end time 3:5 gives
        // 142210305. Dated codes use the day of month only: 1 → 142101, 31 → 142231, 15 → 142115,
        // 5 → 142205.
        assertEquals("[142101, 142115, 142205, 142231, 142110120, 142110300, 142210305, 142210400]", scheduled().keySet().toString());
        assertEquals(List.of("142110120|1:20|1", "142110300|3:0|1", "142210305|3:5|1", "142210400|4:0|1"), alarmRows());

        // the same slot scheduled again cancels the earlier alarm's intent
        PendingIntent first = scheduled().get(142110120).operation;
        DeviceJobProcessor.scheduleWeeklyAlarms("1:20", "3:5", "6", 1);
        assertTrue(shadowOf(first).isCanceled());
        // Still 8 alarms: rescheduling the same slot replaced the earlier one instead of adding
        // another.
        assertEquals(8, scheduled().size());
    }
}
