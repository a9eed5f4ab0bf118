package com.zallaren.blockcamera.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.RemoteMessage;
import com.zallaren.blockcamera.BlockCamApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.FcmTokenListener;
import app.KeystoreCipher;
import app.PrefsStore;
import app.storage.CipherDatabase;

@RunWith(RobolectricTestRunner.class)
public class CipherPushTest {

    /** FCM hands the service the cipher key: it lands keystore-encrypted in CamLockCipher and the flag is set. */
    @Test
    public void pushedKeyIsStoredEncrypted() {
        CipherDatabase.instance = null; // Robolectric keeps statics between tests; a fresh process has none
        assertFalse(PrefsStore.getBoolean("iscipherkeyreceived", false));
        // The pushed value is only checked for not appearing verbatim in storage and for
        // decrypting back to itself.
        String key = "0123456789abcdef0123456789abcdef";
        CamLockFirebaseService service = Robolectric.setupService(CamLockFirebaseService.class);
        // The key travels in the data field "message".
        service.onMessageReceived(new RemoteMessage.Builder("000000000000@fcm.googleapis.com")
                .addData("message", key).build());

        assertTrue(PrefsStore.getBoolean("iscipherkeyreceived", false));
        Cursor c = CipherDatabase.getInstance(BlockCamApplication.appContext).getReadableDatabase()
                .rawQuery("SELECT cipher_key FROM CamLockCipher", null);
        // The table holds exactly one row after the first key.
        assertEquals(1, c.getCount());
        c.moveToFirst();
        String stored = c.getString(0);
        c.close();
        // The stored text must not contain the plain key, yet it must decrypt back to it.
        assertFalse(stored.contains(key));
        assertEquals(key, new KeystoreCipher().decrypt(stored, BlockCamApplication.appContext));

        // a push without the key keeps the stored key and its IV
        service.onMessageReceived(new RemoteMessage.Builder("000000000000@fcm.googleapis.com").addData("other", "x").build());
        c = CipherDatabase.getInstance(BlockCamApplication.appContext).getReadableDatabase().rawQuery("SELECT cipher_key FROM CamLockCipher", null);
        c.moveToFirst();
        assertEquals(key, new KeystoreCipher().decrypt(c.getString(0), BlockCamApplication.appContext));
        c.close();
    }

    @Test
    public void tokenIsStored() {
        // Both paths write fcmtoken, and the later write replaces the earlier one.
        Robolectric.setupService(CamLockFirebaseService.class).onNewToken("token-1");
        assertEquals("token-1", PrefsStore.getString("fcmtoken", null));
        // The token request at app start stores the token its task delivers.
        new FcmTokenListener((BlockCamApplication) BlockCamApplication.appContext).onComplete(Tasks.forResult("token-2"));
        assertEquals("token-2", PrefsStore.getString("fcmtoken", null));
    }
}
