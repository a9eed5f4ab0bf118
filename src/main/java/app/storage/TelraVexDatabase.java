/*
 * An SQLiteOpenHelper singleton for CamLockTelraVexDB with two tables. TelraVex logs entered and
 * exited events the same way the geofence log does. TelraVexAlarm stores alarms keyed by request
 * code, each with a time and a repeat value. Alarms travel as String arrays: insertAlarm takes
 * {request_code, time, col_repeat}, readAlarms turns a caller's cursor into the same three-element
 * form, and findAlarm returns {time, col_repeat} for one code or null. Event methods close the
 * database after each call, while alarm methods leave it open.
 */
package app.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zallaren.blockcamera.BlockCamApplication;

import app.AppConstants;
import app.log.AppLogger;

import java.util.ArrayList;

public class TelraVexDatabase extends SQLiteOpenHelper {
    /**
     * Created lazily by getInstance with the first caller's Context.
     */
    public static TelraVexDatabase instance;

    public TelraVexDatabase(Context paramContext) {
        super(paramContext, "CamLockTelraVexDB", null, 1);
    }

    /**
     * A null cursor gives an empty list. Rows that fail to read are logged and skipped, so the
     * list can be shorter than getCount. The cursor is left open for the caller to close.
     */
    public static ArrayList<String[]> readAlarms(Cursor paramCursor) {
        if (paramCursor == null)
            return new ArrayList<>();
        int i = paramCursor.getCount();
        ArrayList arrayList = new ArrayList(i);
        if (paramCursor.moveToFirst()) {
            do {
                try {
                    long l = paramCursor.getLong(paramCursor.getColumnIndexOrThrow("request_code"));
                    String str = paramCursor.getString(paramCursor.getColumnIndexOrThrow("time"));
                    String str1 = paramCursor.getString(paramCursor.getColumnIndexOrThrow("col_repeat"));
                    // The numeric request code is turned back into text; for example 42 becomes
                    // "42".
                    arrayList.add(new String[] {"" + l, str, str1});
                } catch (Exception exception) {
                    AppLogger.logException(exception);
                }
            } while (paramCursor.moveToNext());
        }
        return arrayList;
    }

    public static synchronized TelraVexDatabase getInstance() {
        return getInstance(BlockCamApplication.appContext);
    }

    public static synchronized TelraVexDatabase getInstance(Context paramContext) {
        // Locks CipherDatabase.class, the same monitor that CipherDatabase.getInstance uses, while
        // the synchronized method also holds TelraVexDatabase.class.
        synchronized (CipherDatabase.class) {
            if (instance == null)
                instance = new TelraVexDatabase(paramContext);
            return instance;
        }
    }

    /**
     * Expects at least three elements and returns the row id or -1. Because request_code is the
     * primary key, inserting an existing code violates it and gives -1 instead of replacing the
     * row.
     */
    public long insertAlarm(String[] paramArrayOfString) {
        SQLiteDatabase sQLiteDatabase = getWritableDatabase();
        ContentValues contentValues = new ContentValues(3);
        contentValues.put("request_code", paramArrayOfString[0]);
        contentValues.put("time", paramArrayOfString[1]);
        contentValues.put("col_repeat", paramArrayOfString[2]);
        return sQLiteDatabase.insert("TelraVexAlarm", null, contentValues);
    }

    /**
     * The flag is written as 1 for entered and 0 for exited, with the time as a bound argument.
     */
    public void insertEvent(boolean paramBoolean, String paramString) {
        SQLiteDatabase sQLiteDatabase = getWritableDatabase();
        try {
            int i;
            if (paramBoolean) {
                i = 1;
            } else {
                i = 0;
            }
            sQLiteDatabase.execSQL("INSERT INTO TelraVex(telravex_entered,event_time) VALUES (?,?)",
                    new Object[] { i, paramString });
            return;
        } catch (Exception exception) {
            AppLogger.logException(exception);
            return;
        } finally {
            // The database is closed whether the insert succeeds or fails.
            sQLiteDatabase.close();
        }
    }

    /**
     * Returns time and repeat from the first row matching the code, or null when no row matches or
     * reading a column fails. Any throwable from the query closes the cursor and is rethrown.
     */
    public String[] findAlarm(String paramString) {
        String[] alarm = null;
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().query("TelraVexAlarm", null, "request_code=?", new String[] { paramString }, null, null, null);
            if (cursor.moveToFirst())
                try {
                    String str = cursor.getString(cursor.getColumnIndexOrThrow("time"));
                    String str1 = cursor.getString(cursor.getColumnIndexOrThrow("col_repeat"));
                    alarm = new String[] { str, str1 };
                } catch (Exception exception2) {
                    AppLogger.logException(exception2);
                }
        } catch (Throwable throwable) {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            throw throwable;
        }
        // Reached only after a successful query, so cursor is non-null here.
        if (!cursor.isClosed())
            cursor.close();
        return alarm;
    }

    /**
     * Works like the geofence event reader but tags each record TIME_FENCE_ALERT. It returns an
     * empty list for no rows and null on error.
     */
    public ArrayList<GeofenceRecord> getEvents() {
        SQLiteDatabase sQLiteDatabase = getReadableDatabase();
        try {
            Cursor cursor = sQLiteDatabase.rawQuery("SELECT telravex_entered, event_time FROM TelraVex", null);
            ArrayList<GeofenceRecord> arrayList = new ArrayList<>();
            if (cursor.moveToFirst())
                while (true) {
                    boolean bool;
                    // Any non-zero value reads as entered; 0 reads as exited.
                    if (cursor.getInt(0) != 0) {
                        bool = true;
                    } else {
                        bool = false;
                    }
                    String str = cursor.getString(1);
                    arrayList.add(new GeofenceRecord(AppConstants.FenceAlertType.TIME_FENCE_ALERT, bool, str));
                    if (!cursor.moveToNext())
                        break;
                }
            cursor.close();
            return arrayList;
        } catch (Exception exception) {
            AppLogger.logException(exception);
            return null;
        } finally {
            // Runs on every path, so the database is left closed after each read.
            sQLiteDatabase.close();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase paramSQLiteDatabase) {
        try {
            paramSQLiteDatabase.execSQL("CREATE TABLE if not exists TelraVex (id INTEGER PRIMARY KEY AUTOINCREMENT, telravex_entered INTEGER, event_time TEXT)");
            // TelraVexAlarm has no NOT NULL on col_repeat, so findAlarm and readAlarms can return
            // a null repeat value.
            paramSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS TelraVexAlarm (request_code TEXT PRIMARY KEY, time TEXT NOT NULL, col_repeat TEXT );");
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
        // Only an upgrade from version 0 creates both tables; other versions change nothing.
        if (paramInt1 == 0)
            try {
                paramSQLiteDatabase.execSQL("CREATE TABLE if not exists TelraVex (id INTEGER PRIMARY KEY AUTOINCREMENT, telravex_entered INTEGER, event_time TEXT)");
                paramSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS TelraVexAlarm (request_code TEXT PRIMARY KEY, time TEXT NOT NULL, col_repeat TEXT );");
                return;
            } catch (SQLException sQLException) {
                AppLogger.logException(sQLException);
                return;
            }
    }

}
