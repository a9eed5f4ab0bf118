package app;

import android.content.Context;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

import app.log.AppLogger;

/**
 * Holds an AES-GCM key kept in the Android Keystore under a fixed alias. The key is generated on
 * first use and reused after that.
 */
public class KeystoreCipher {

    public SecretKey secretKey;

    public KeystoreCipher() {
        KeyStore keyStore = null;
        try {
            keyStore = KeyStore.getInstance("AndroidKeyStore");
            // The Android Keystore takes no stream or password, so load(null) only prepares it.
            keyStore.load(null);

            if (!keyStore.containsAlias("com.zallaren.camlock")) {
                KeyGenerator keyGenerator = KeyGenerator.getInstance("AES", "AndroidKeyStore");
                // GCM needs no padding. The key stays inside the keystore, so only ciphers from
                // this provider can use it.
                KeyGenParameterSpec keyGenParameterSpec = new KeyGenParameterSpec.Builder("com.zallaren.camlock", KeyProperties.PURPOSE_ENCRYPT |
                        KeyProperties.PURPOSE_DECRYPT)
                        .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                        .build();
                keyGenerator.init(keyGenParameterSpec);
                secretKey = keyGenerator.generateKey();
            } else {
                KeyStore.SecretKeyEntry secretKeyEntry = (KeyStore.SecretKeyEntry) keyStore.getEntry("com.zallaren.camlock", null);
                secretKey = secretKeyEntry.getSecretKey();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the key from the keystore again rather than using the field, and the context argument
     * is unused. Returns null on any failure, including a missing IV or a tag mismatch.
     */
    public String decrypt(String encryptedData, Context context) {
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            //Load the keystore
            keyStore.load(null);

            //Use the alias to fetch the secret key from the Keystore
            KeyStore.SecretKeyEntry secretKeyEntry = (KeyStore.SecretKeyEntry) keyStore.getEntry("com.zallaren.camlock", null);
            SecretKey secretKey = secretKeyEntry.getSecretKey();

            //Fetch the cipher with NoPadding and set the GCM parameters
            Cipher decryptCipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/" +
                    KeyProperties.BLOCK_MODE_GCM + "/" + KeyProperties.ENCRYPTION_PADDING_NONE);

            // This must be the IV stored when the data was encrypted. GCM verifies the data
            // against the tag, so a wrong IV makes doFinal throw.
            String ivVal = PrefsStore.getString("camlockkeystoreiv", null);

            // 128 is the authentication tag length in bits.
            GCMParameterSpec gcmParameterSpec = new GCMParameterSpec(128,
                    Base64.decode(ivVal, Base64.DEFAULT));

            //Initiate the cipher for decryption
            decryptCipher.init(Cipher.DECRYPT_MODE, secretKey, gcmParameterSpec);
            byte[] decryptedBytes = decryptCipher.doFinal(Base64.decode(encryptedData, Base64.DEFAULT));
            String decryptedData = new String(decryptedBytes, "UTF-8");
            return decryptedData;
        } catch (Exception e) {
            AppLogger.logException(e);
            return null;
        }
    }
}
