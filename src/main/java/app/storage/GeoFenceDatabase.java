/*
 * An SQLiteOpenHelper singleton for CamLockGeoFenceDB that logs geofence enter and exit events in
 * the GeoFence table. insertEvent stores the entered flag as 1 or 0 with a caller-supplied time
 * string. getEvents reads every row back as GeofenceRecord objects tagged GEO_FENCE_ALERT. Both
 * methods close the database after each call, so the next access reopens it. Errors are logged
 * rather than thrown, and getEvents returns null on failure.
 */
package app.storage;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zallaren.blockcamera.BlockCamApplication;

import app.AppConstants;
import app.log.AppLogger;

import java.util.ArrayList;

public class GeoFenceDatabase extends SQLiteOpenHelper {
    /**
     * Shared across callers; it is created by the first getInstance call with that call's Context.
     */
    public static GeoFenceDatabase instance;

    public GeoFenceDatabase(Context paramContext) {
        super(paramContext, "CamLockGeoFenceDB", null, 1);
    }

    public static synchronized GeoFenceDatabase getInstance() {
        // Uses the application context, which must already be set in BlockCamApplication.
        return getInstance(BlockCamApplication.appContext);
    }

    public static synchronized GeoFenceDatabase getInstance(Context paramContext) {
        synchronized (GeoFenceDatabase.class) {
            if (instance == null)
                instance = new GeoFenceDatabase(paramContext);
            return instance;
        }
    }

    public void insertEvent(boolean paramBoolean, String paramString) {
        SQLiteDatabase sQLiteDatabase = getWritableDatabase();
        try {
            int i;
            // SQLite has no boolean type, so true is stored as 1 and false as 0.
            if (paramBoolean) {
                i = 1;
            } else {
                i = 0;
            }
            // Bound arguments keep the time string out of the SQL text, so quotes in it cannot
            // break the statement.
            sQLiteDatabase.execSQL("INSERT INTO GeoFence(geofence_entered,event_time) VALUES (?,?)",
                    new Object[] { i, paramString });
            return;
        } catch (Exception exception) {
            AppLogger.logException(exception);
            return;
        } finally {
            // Runs after both success and failure, so every call leaves the database closed.
            sQLiteDatabase.close();
        }
    }

    public ArrayList<GeofenceRecord> getEvents() {
        SQLiteDatabase sQLiteDatabase = getReadableDatabase();
        try {
            // There is no ORDER BY, so callers should not rely on a particular row order.
            Cursor cursor = sQLiteDatabase.rawQuery("SELECT geofence_entered, event_time FROM GeoFence", null);
            ArrayList<GeofenceRecord> arrayList = new ArrayList<>();
            // An empty table gives an empty list, not null.
            if (cursor.moveToFirst())
                while (true) {
                    boolean bool;
                    // Any non-zero stored value counts as entered; for example 1 gives true and 0
                    // gives false.
                    if (cursor.getInt(0) != 0) {
                        bool = true;
                    } else {
                        bool = false;
                    }
                    String str = cursor.getString(1);
                    arrayList.add(new GeofenceRecord(AppConstants.FenceAlertType.GEO_FENCE_ALERT, bool, str));
                    if (!cursor.moveToNext())
                        break;
                }
            cursor.close();
            return arrayList;
        } catch (Exception exception) {
            AppLogger.logException(exception);
            return null;
        } finally {
            sQLiteDatabase.close();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase paramSQLiteDatabase) {
        try {
            paramSQLiteDatabase.execSQL("CREATE TABLE if not exists GeoFence (id INTEGER PRIMARY KEY AUTOINCREMENT, geofence_entered INTEGER, event_time TEXT)");
            return;
        } catch (SQLException sQLException2) {
            try {
                AppLogger.logException(sQLException2);
                return;
            } catch (SQLException sQLException1) {
                AppLogger.logException(sQLException1);
                return;
            }
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase paramSQLiteDatabase, int paramInt1, int paramInt2) {
        // Only an upgrade from version 0 creates the table; other versions keep the schema
        // unchanged.
        if (paramInt1 == 0)
            try {
                paramSQLiteDatabase.execSQL("CREATE TABLE if not exists GeoFence (id INTEGER PRIMARY KEY AUTOINCREMENT, geofence_entered INTEGER, event_time TEXT)");
                return;
            } catch (SQLException sQLException) {
                AppLogger.logException(sQLException);
                return;
            }
    }
}
