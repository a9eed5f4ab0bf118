package app;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKey;

import java.util.Set;

import app.log.AppLogger;

/**
 * Static access to one encrypted preferences file. Until init succeeds, prefs is null and every
 * getter and setter throws NullPointerException.
 */
public class PrefsStore {

    public static SharedPreferences prefs = null;
    public static MasterKey masterKey;

    public static boolean getBoolean(String name, boolean defValue) {
        return prefs.getBoolean(name, defValue);
    }

    /**
     * commit writes synchronously and blocks the caller until the file is written.
     */
    public static void putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * The Context arguments in this class are unused, and values come only from prefs. This
     * returns null when nothing was stored, and the returned set must not be modified.
     */
    public static Set<String> getAppListWithCameraPermission(Context context) {
        return prefs.getStringSet("applistwithcamerapermission", null);
    }

    public static boolean isBlockCamera(Context context) {
        return getBoolean("blockCamera", false);
    }

    /**
     * 1883 is the fallback when no port was stored.
     */
    public static int getBrokerPort(Context context) {
        return prefs.getInt("brokerPort", 1883);
    }

    /**
     * Some string getters fall back to null and others to "", so callers must check for the right
     * one.
     */
    public static String getBrokerUrl(Context context) {
        return getString("brokerUrl", null);
    }

    public static String getString(String name, String defaultValue) {
        return prefs.getString(name, defaultValue);
    }

    public static boolean isContinueClicked(Context context) {
        return getBoolean("continueClicked", false);
    }

    public static String getCustomerId(Context context) {
        return getString("customerID", null);
    }

    public static String getDeviceName(Context context) {
        return getString("device_Name", "");
    }

    public static String getDeviceNameType(Context context) {
        return getString("devicenametype", "SetManually");
    }

    public static String getEmpId(Context context) {
        return getString("empID", "");
    }

    public static String getEmpName(Context context) {
        return getString("empName", "");
    }


    public static String getGeofenceName(Context context) {
        return getString("geofencename", "");
    }

    public static String getLogFileName(Context context) {
        return getString("logfilename", "");
    }

    public static String getThingId(Context context) {
        return getString("thingId", null);
    }

    public static boolean isHardenInstall(Context context) {
        return getBoolean("hardenInstall", false);
    }

    public static void init(Context context) {
        try {
            // The master key is held in the Android Keystore. AES256_GCM is the scheme the
            // encrypted preferences library expects.
            MasterKey.Builder builder = new MasterKey.Builder(context.getApplicationContext());
            builder.setKeyScheme(MasterKey.KeyScheme.AES256_GCM);
            masterKey = builder.build();

            // Names are encrypted deterministically with AES-SIV so lookups by name still work,
            // and values use AES-GCM. Changing the file name, key or schemes makes existing data
            // unreadable.
            prefs = EncryptedSharedPreferences.create(context.getApplicationContext(), "42GearsBlockCameraPref",
                    masterKey,
                    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM);
        } catch (Exception e) {
            // Failure is only logged, which leaves prefs null.
            AppLogger.logException(e);
        }
    }

    public static boolean isConnected(Context context) {
        return getBoolean("isConnected", false);
    }

    public static boolean isLicenseExceeded(Context context) {
        return getBoolean("isLicenseExceeded", false);
    }

    public static boolean isLoginDone(Context context) {
        return getBoolean("islogindone", false);
    }

    /**
     * Reads the timefenceenabled key. It falls back to true when unset, unlike the other flags
     * here.
     */
    public static boolean isTelraVexEnabled(Context context) {
        return getBoolean("timefenceenabled", true);
    }

    public static String getPassword(Context context) {
        return getString("password", null);
    }

    public static void putString(String key, String value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.commit();
    }
}
