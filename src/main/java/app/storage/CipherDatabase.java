/*
 * An SQLiteOpenHelper singleton for the CamLockDB database, whose CamLockCipher table holds a
 * cipher key. replaceCipherKey empties the table and then inserts the new key, so after both steps
 * succeed only the new key remains. It returns the new row id or -1. The table is created in
 * onCreate, or in onUpgrade when coming from version 0.
 */
package app.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.log.AppLogger;

public class CipherDatabase extends SQLiteOpenHelper {
    /**
     * Created by the first getInstance call, using that caller's Context, and kept for the
     * process.
     */
    public static CipherDatabase instance;

    public CipherDatabase(Context paramContext) {
        super(paramContext, "CamLockDB", null, 1);
    }

    public static synchronized CipherDatabase getInstance(Context paramContext) {
        synchronized (CipherDatabase.class) {
            if (CipherDatabase.instance == null)
                CipherDatabase.instance = new CipherDatabase(paramContext);
            return CipherDatabase.instance;
        }
    }

    public int replaceCipherKey(String paramString, Context paramContext) {
        getInstance(paramContext);
        try {
            // If the delete throws, the error is logged and the insert still runs; -1 is returned
            // early only when logging itself throws.
            getInstance(paramContext).getWritableDatabase().delete("CamLockCipher", null, null);
        } catch (Exception e) {
            try {
                AppLogger.logException(e);
            } catch (Exception exception) {
                exception.printStackTrace();
                return -1;
            }
        }
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("cipher_key", paramString);
            // insert gives the new row id or -1 on failure, and the long is narrowed to int.
            return (int) getInstance(paramContext).getWritableDatabase().insert("CamLockCipher", null, contentValues);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    @Override
    public void onCreate(SQLiteDatabase paramSQLiteDatabase) {
        try {
            paramSQLiteDatabase.execSQL("CREATE TABLE if not exists CamLockCipher (id INTEGER PRIMARY KEY AUTOINCREMENT, cipher_key TEXT)");
        } catch (SQLException sQLException2) {
            try {
                AppLogger.logException(sQLException2);
            } catch (SQLException sQLException1) {
                AppLogger.logException(sQLException1);
            }
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase paramSQLiteDatabase, int paramInt1, int paramInt2) {
        // Only an upgrade from version 0 creates the table; any other old version changes no
        // schema.
        if (paramInt1 == 0)
            try {
                paramSQLiteDatabase.execSQL("CREATE TABLE if not exists CamLockCipher (id INTEGER PRIMARY KEY AUTOINCREMENT, cipher_key TEXT)");
            } catch (SQLException sQLException) {
                AppLogger.logException(sQLException);
            }
    }
}
