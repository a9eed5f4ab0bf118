package app;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import app.log.AppLogger;

/**
 * Encrypts passwords with password based encryption and decrypts AES encrypted text.
 * <p>
 */
public class EncryptDecrypt {
    public static final char[] PASSWORD_CHARS = "PBE_PASSWORD_PLACEHOLDER".toCharArray();
    public static final byte[] SALT = new byte[]{(byte) 0x00,
            (byte) 0x00, (byte) 0x00, (byte) 0x00,
            (byte) 0x00, (byte) 0x00, (byte) 0x00,
            (byte) 0x00,
    };
    public static final byte[] IV_BYTES = new byte[]{55, 54, 53, 52, 51, 50, 49, 48, 47, 46, 45, 44, 43, 42, 41, 40};

    /**
     * Returns the Base64 PBE ciphertext, trimmed of the trailing newline that Base64.DEFAULT adds.
     * Returns "" on any failure.
     */
    public static String encrypt(String password) {
        try {
            SecretKeyFactory factory = SecretKeyFactory
                    .getInstance("PBEWithMD5AndDES");
            SecretKey key = factory.generateSecret(new PBEKeySpec(
                    PASSWORD_CHARS));
            Cipher pbeCipher = Cipher.getInstance("PBEWithMD5AndDES");
            // Prepare the parameters to the cipthersuite
            PBEParameterSpec pbeParamSpec = new PBEParameterSpec(SALT, 20);

            // Create the ciphersuite
            pbeCipher
                    .init(Cipher.ENCRYPT_MODE, key, pbeParamSpec);
            // getBytes() uses the platform default charset, which is UTF-8 on Android.
            byte[] cleartext = password.getBytes();
            // Encrypt the cleartext
            byte[] ciphertext = pbeCipher
                    .doFinal(cleartext);
            String encrypt = Base64.encodeToString(ciphertext, Base64.DEFAULT).trim();
            return encrypt;
        } catch (Exception ex) {
            AppLogger.logException(ex);
            return "";
        }
    }

    /**
     * Expects Base64 AES-CBC ciphertext. The key string's bytes must be 16, 24 or 32 long. Returns
     * null on failure, unlike encrypt, which returns "".
     */
    public static String decrypt(String base64CipherText,String secretKey) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            // These 16 IV bytes must match the ones used when the text was encrypted.
            IvParameterSpec ivParameterSpec = new IvParameterSpec(IV_BYTES);
            SecretKey keySpec = new SecretKeySpec(secretKey.getBytes(), "AES");
            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivParameterSpec);
            byte[] plainTextBytes = cipher.doFinal(Base64.decode(base64CipherText, Base64.DEFAULT));
            // Surrounding whitespace is trimmed from the plaintext.
            return new String(plainTextBytes, "UTF-8").trim();
        } catch (Exception e) {
            AppLogger.logInfo("EncryptDecrypt.decrypt(java.lang.String, java.lang.String) : Key :: "+base64CipherText);
            AppLogger.logException(e);
            return null;
        }
    }
}
