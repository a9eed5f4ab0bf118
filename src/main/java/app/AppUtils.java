/*
 * Static helpers shared across the app. Permission, network, location and user-switcher checks
 * read system services and settings. Text helpers escape, split, hash and Base64-encode strings,
 * and two POST helpers send a body and return the response text. UI helpers show a silent
 * notification, post toasts on the main thread and start the collapsible text display. The only
 * shared state is the static no-op location listener. sanitizeText and isBlank are reused inside
 * the class, and showTruncatedText hands off to ReadMoreTask, whose spans call back into it. Many
 * helpers catch exceptions and return a fallback such as null, "", false or an empty list instead
 * of throwing.
 */
package app;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.icu.text.SimpleDateFormat;
import android.icu.util.TimeZone;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.UserManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Xml;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.core.location.LocationManagerCompat;

import app.log.AppLogger;
import com.zallaren.blockcamera.BlockCamApplication;
import com.zallaren.blockcamera.MainActivity;
import com.zallaren.camlock.R;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlSerializer;

public class AppUtils {



    /**
     * True only when all four permissions are granted: coarse location, fine location, camera and
     * external storage read. One denial is enough to return false.
     */
    public static boolean hasRequiredPermissions(Context context) {
        return (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED)
                && (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED)
                && (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED)
                && (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Returns 2 for a connected Wi-Fi network (type 1) and 1 for a connected mobile network (type
     * 0). It returns -1 when nothing is connected or the active network is of any other type.
     */
    public static int getActiveNetworkType(Context context) {
        NetworkInfo networkInfo = ((ConnectivityManager) context.getSystemService
                (Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            // The network checked above is the one whose type is read.
            if (networkInfo.getType() == 1)
                return 2;
            else if (networkInfo.getType() == 0)
                return 1;
        }
        return -1;
    }

    // JSON payloads pass through unchanged; any other text is HTML-escaped.
    public static String sanitizeText(String data) {
        try {
            // Null, empty and whitespace-only input all come back as "".
            if (!isBlank(data)) {
                boolean isJSONFormat = false;
                try {
                    // If the text parses as a JSON object or array it is left untouched. For
                    // example, "a<b" becomes "a&lt;b", but "{\"k\":\"<\"}" is returned as is.
                    new JSONObject(data);
                    isJSONFormat = true;
                } catch (JSONException e) {
                    try {
                        new JSONArray(data);
                        isJSONFormat = true;
                    } catch (JSONException ne) {
                        isJSONFormat = false;
                    }
                }
                if (!isJSONFormat) {
                    data = TextUtils.htmlEncode(data);
                }
            } else {
                data = "";
            }
        } catch (Exception e) {

        }
        return data;
    }
    public static boolean hasBackgroundLocationPermission(Context context) {
        // Below Android Q, background location is not a separate permission, so the check passes
        // without asking.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ||
                (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                        == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Tries several checks in order and returns true as soon as any of them reports location on:
     * the GPS provider, then the overall location switch (P and later) or either provider (earlier
     * versions), and finally the secure LOCATION_MODE setting. Failures are logged and treated as
     * "off" for that step.
     */
    public static boolean isLocationEnabled(Context context) {
        LocationManager lm = (LocationManager)
                context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false;
        boolean network_enabled = false;
        try {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
        try {
            if (!gps_enabled) {
                int sdk = Build.VERSION.SDK_INT;
                if (sdk >= Build.VERSION_CODES.P) {
                    gps_enabled = LocationManagerCompat.isLocationEnabled(lm);
                } else {
                    gps_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                            || lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
                }
            }
            if (!gps_enabled) {

                // Last resort: any location mode other than OFF counts as enabled, even when no
                // provider check passed.
                int locationMode = Settings.Secure.getInt(context.getContentResolver(),
                        Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF);
                network_enabled = (locationMode != Settings.Secure.LOCATION_MODE_OFF);

            }
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
        return gps_enabled ? gps_enabled : network_enabled;
    }

    public static void showNotification(Context context, String title, String text, String CHANNEL_ID, int NOTIFICATION_ID) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID);
        builder.setSmallIcon(R.drawable.camlock_icon);
        builder.setContentTitle(title);
        builder.setContentText(text);
        builder.setStyle(new NotificationCompat.BigTextStyle());
        // Tapping the notification opens MainActivity. Request code 0 with FLAG_UPDATE_CURRENT
        // reuses the same PendingIntent on every call.
        builder.setContentIntent(PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT));
        builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        // The notification is shown without sound or vibration, whatever the channel importance
        // is.
        builder.setNotificationSilent();

        // On Android O and later a channel must exist before notify. Creating it again with the
        // same id keeps the channel and updates its name (the title) and description (the text).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, title, NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription(text);
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }

        NotificationManagerCompat.from(context).notify(NOTIFICATION_ID, builder.build());
    }

    public static void showTruncatedText(final String text, final TextView textView) {
        try {
            // The work is posted to the view's queue so it runs after the view has been laid out.
            // ReadMoreTask needs the layout to find where to cut the text.
            textView.post(new ReadMoreTask(textView, text, R.color.black));
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }


    public static String getDeviceTime() {
        String timeZone = null;
        try {
            Date date = new Date();
            // Uses the device's default time zone and a two-digit year. Returns null if formatting
            // fails.
            SimpleDateFormat DateFormat = new SimpleDateFormat("MM/dd/yy HH:mm:ss");
            timeZone = DateFormat.format(date);
        } catch (Exception e) {
            AppLogger.logInfo("Exception while geting DeviceTime...");
            AppLogger.logException(e);
        }
        return timeZone;
    }
    /**
     * Shared listener whose callbacks do nothing, for calls that require a LocationListener but
     * ignore the updates.
     */
    public static LocationListener emptyLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }
    };

    /**
     * Splits on commas without trimming, and String.split drops trailing empty items. For example,
     * "a, b,,c," gives ["a", " b", "", "c"]. Null or blank input gives an empty list.
     */
    public static ArrayList<String> splitCsv(String csv){
        ArrayList<String> listToBeDeleted = new ArrayList<>();
        try{
            if(!isBlank(csv)){
                String[] splitCsv = csv.split(",");
                for(String csvItem : splitCsv){
                    listToBeDeleted.add(csvItem);
                }
            }
        }catch (Exception e){
            AppLogger.logInfo("Error while parsing csv to list...");
            AppLogger.logException(e);
        }
        return listToBeDeleted;
    }

    public static String getPermissionLabel(boolean isPermissionEnabled) {
        if(isPermissionEnabled) {
            return "Granted";
        }else{
            return "Denied";
        }
    }

    public static String sha512Hex(String str) {
        try{
            MessageDigest msgDgst = MessageDigest.getInstance("SHA-512");
            byte[] byteData = msgDgst.digest(str.getBytes());
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < byteData.length; i++) {
                // Adding 0x100 forces three hex digits, and substring(1) keeps the last two, so
                // every byte yields exactly two characters. For example, 0x0a gives 266, then
                // "10a", then "0a". The 64-byte digest becomes 128 hex characters.
                sb.append(Integer.toString((byteData[i] & 0xff) + 0x100, 16).substring(1));
            }
            return new String(sb);
        }catch (Exception e){
            AppLogger.logException(e);
            // Null input or any digest failure returns "" rather than throwing.
            return "";
        }
    }

    /**
     * Builds a standalone XML document with a Request root that holds a MsgType of GetDomain and
     * the CustomerID. Values go through sanitizeText before the serializer writes them, and a null
     * or blank id gives an empty CustomerID element. Any serializer error returns "".
     */
    public static String buildGetDomainXml(String customerId) {
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        String data = "";
        try {
            serializer.setOutput(writer);
            serializer.startDocument(null, true);
            // The indentation feature is set right after the declaration, so the elements that
            // follow are written on indented lines.
            serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);

            serializer.startTag(null, "Request");

            serializer.startTag(null, "MsgType");
            serializer.text(sanitizeText("GetDomain"));
            serializer.endTag(null, "MsgType");

            serializer.startTag(null, "CustomerID");
            serializer.text(sanitizeText(customerId));
            serializer.endTag(null, "CustomerID");

            serializer.endTag(null, "Request");

            serializer.endDocument();

            serializer.flush();

            data = writer.toString();
        } catch (Exception e) {
        }
        return data;
    }
    public static String getTimeZoneInfo() {
        String timeZone = null;
        try {
            TimeZone tz = TimeZone.getDefault();
            StringBuilder timeZoneInfo = new StringBuilder();
            // Produces the zone id followed by its short display name, using the daylight name while
            // daylight time is in effect, and ends with a trailing space.
            timeZoneInfo.append(tz.getID()).append(" (").append(tz.getDisplayName(tz.inDaylightTime(new Date()), 0)).append(") ");
            timeZone = timeZoneInfo.toString();
        } catch (Exception e) {
            AppLogger.logInfo("Exception while reading TimeZone...");
            AppLogger.logException(e);
        }
        return timeZone;
    }

    public static String getAppVersionName() {
        String verName = "unknown";
        try {
            // Reads the versionName of this app's own package through the application context.
            // "unknown" is kept only when the package lookup fails.
            verName = BlockCamApplication.appContext.getPackageManager().getPackageInfo(BlockCamApplication.appContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            AppLogger.logException(e);
        }
        return verName;
    }

    public static boolean isAccessibilityServiceEnabled(Context context, Class service) {
        // The setting holds enabled services as "package/class" component names. A plain substring
        // search for this app's package plus the service's full class name decides the result. A
        // missing setting gives false.
        String prefString = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if( prefString != null) {
            if (prefString.contains(context.getPackageName()+"/"+service.getName())){
                return  true;
            } else
                return false;
        } else
            return false;
    }


    public static boolean isUserSwitcherEnabled(Context context){
        boolean isEnabled = false;
        try{
            // Reads the Global setting first and falls back to Secure only when the Global key is
            // absent. Either way the device must also support multiple users. If neither key
            // exists, the result is false.
            isEnabled = Settings.Global.getInt(context.getContentResolver(), "user_switcher_enabled") == 1 && UserManager.supportsMultipleUsers();
        } catch (Settings.SettingNotFoundException se) {
            AppLogger.logInfo("user_switcher_enabled setting not found: "+se.toString());
            try {
                isEnabled = Settings.Secure.getInt(context.getContentResolver(), "user_switcher_enabled") == 1 && UserManager.supportsMultipleUsers();
            } catch (Settings.SettingNotFoundException se2) {
                AppLogger.logInfo("user_switcher_enabled setting not found: "+se.toString());
                isEnabled = false;
            }
        }
        return isEnabled;
    }

    public static boolean isBlank(String input){
        // trim() removes all leading and trailing characters up to and including the space
        // character, so tabs and newlines alone also count as blank.
        return input == null
                || input.equals("")
                || input.trim().length() == 0;
    }

    /**
     * Posts the string as UTF-8 with no Content-Type header and returns the response body with its
     * line breaks removed. Any error or non-success status returns null without logging.
     */
    public  static String postText(String reqUrl, String payload) {
        try {
            String line;
            URL url = new URL(reqUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Accept", "application/json, text/plain, /");
            OutputStream out = new BufferedOutputStream(conn.getOutputStream());
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(out, "UTF-8"));
            writer.write(payload.toString());
            writer.flush();
            writer.close();
            out.close();
            // The body has already been written through getOutputStream, which opens the
            // connection, so this call does nothing more.
            conn.connect();
            // Integer division accepts 200 to 399. For example, 204/200 = 1 passes, while 404/200
            // = 2 and 199/200 = 0 fail.
            if ((conn.getResponseCode() / 200) == 1) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder result = new StringBuilder();
                while (true) {
                    line = reader.readLine();
                    if (line == null)
                        break;
                    else {
                        result.append(line);
                    }
                }
                return result.toString();
            } else {
                return null;
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Same flow as postText, but it sends the JSON with a Content-Type of application/json. It
     * logs the failing status code or the exception before returning null.
     */
    public  static String postJson(String reqUrl, JSONObject payloadJson) {
        try {
            String line;
            URL url = new URL(reqUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("Accept", "application/json, text/plain, /");
            OutputStream out = new BufferedOutputStream(conn.getOutputStream());
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(out, "UTF-8"));
            writer.write(payloadJson.toString());
            writer.flush();
            writer.close();
            out.close();
            conn.connect();
            if ((conn.getResponseCode() / 200) == 1) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder result = new StringBuilder();
                while (true) {
                    line = reader.readLine();
                    if (line == null)
                        break;
                    else {
                        result.append(line);
                    }
                }
                return result.toString();
            } else {
                AppLogger.logInfo("api failed "+conn.getResponseCode());
                return null;
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        return null;
    }


    public static String base64Encode(String data){
        try {
            byte[] byteArray = data.getBytes("UTF-8");
            String encodedValue = Base64.encodeToString(byteArray, Base64.DEFAULT);
            // Base64.DEFAULT wraps output every 76 characters. Removing the newlines gives one
            // unbroken line. Null input is caught and returns "".
            encodedValue = encodedValue.replace("\n", "");
            return encodedValue;
        }catch (Exception e){
            AppLogger.logException(e);
        }
        return "";
    }

    public static void showToast(Context context, final int flagItem, final boolean flag) {
        // Posting to the main looper lets this be called from any thread, because toasts must be
        // shown on the UI thread. flagItem 0 reports the camera block and 1 reports the uninstall
        // block. Any other value shows nothing.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                switch (flagItem) {
                    case 0:
                        Toast.makeText(context, flag ? "Camera Blocked" : "Camera Block Removed", Toast.LENGTH_SHORT).show();
                        break;
                    case 1:
                        Toast.makeText(context, flag ? "CamLock Application Uninstallation Blocked" : "CamLock Uninstall Block Removed", Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        });
    }
}
