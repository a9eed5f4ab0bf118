package com.zallaren.blockcamera.firebase;

import android.util.Base64;

import com.zallaren.blockcamera.BlockCamApplication;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import app.PrefsStore;
import app.KeystoreCipher;
import app.storage.CipherDatabase;
import app.log.AppLogger;

import javax.crypto.Cipher;

/**
 * Receives the cipher key over push and stores it in the database only in keystore-encrypted form.
 */
public class CamLockFirebaseService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        try {
            // A missing "message" field makes getBytes throw inside the inner try, which then
            // returns and keeps the stored key and its IV.
            String cipherKey = remoteMessage.getData().get("message");
            KeystoreCipher keystoreCipher = new KeystoreCipher();
            String encryptedCipherKey = null;
            try {
                // GCM generates a new random IV on each init. The IV is saved once encryption has
                // succeeded, so it always matches the latest stored key.
                final Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                cipher.init(Cipher.ENCRYPT_MODE, keystoreCipher.secretKey);
                byte[] encryptedVal = cipher.doFinal(cipherKey.getBytes("UTF-8"));
                PrefsStore.putString("camlockkeystoreiv", Base64.encodeToString(cipher.getIV(), Base64.DEFAULT));
                encryptedCipherKey = Base64.encodeToString(encryptedVal, Base64.DEFAULT);
            } catch (Exception e) {
                AppLogger.logException(e);
                return;
            }

            // store encrypted cipherkey to DB
            CipherDatabase cipherDatabase;
            // Locking on the class serialises creation of the singleton with other callers that
            // lock the same class.
            synchronized (CipherDatabase.class) {
                cipherDatabase = CipherDatabase.getInstance(BlockCamApplication.appContext);
            }
            long result = cipherDatabase.replaceCipherKey(encryptedCipherKey, this);
            // -1 is the failure result of the insert or replace. Only on success is the received
            // flag set.
            if (result == -1) {
                System.out.println("Data save to DB failed...");
            } else {
                PrefsStore.putBoolean("iscipherkeyreceived", true);
                System.out.println("Data saved to DB successfully...");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNewToken(String s) {
        AppLogger.logInfo("New Token Received..");
        // The token is stored only locally. Sending it to a server is not done here.
        PrefsStore.putString("fcmtoken", s);
    }

}
