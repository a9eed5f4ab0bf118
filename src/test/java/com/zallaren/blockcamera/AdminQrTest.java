package com.zallaren.blockcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;

import com.google.zxing.client.android.Intents;
import com.journeyapps.barcodescanner.CaptureActivity;
import com.zallaren.camlock.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import app.EncryptDecrypt;
import app.KeystoreCipher;
import app.PrefsStore;
import app.storage.CipherDatabase;

/** Admin QR on home: scanner result -> stored key (keystore-encrypted) -> AES/CBC code "blockCam;hardenInstall;millis". */
@RunWith(RobolectricTestRunner.class)
public class AdminQrTest {
    /**
     * 16 UTF-8 bytes make an AES-128 key. The same key encrypts the admin code and is stored
     * through the keystore.
     */
    private static final String CIPHER_KEY = "k3y-0f-16-bytes!";
    private MainActivity home;

    @Before
    public void openHome() {
        // Robolectric keeps statics between tests, so singletons and the visibility flag are
        // reset.
        MainActivity.isVisible = false;
        CameraBlockService.instance = null;
        CipherDatabase.instance = null;
        // Set before setupActivity, so they are in place when MainActivity is created.
        PrefsStore.putBoolean("iseula_accepted", true);
        PrefsStore.putBoolean("continueClicked", true);
        PrefsStore.putBoolean("islogindone", true);
        PrefsStore.putString("empID", "E7");
        home = Robolectric.setupActivity(MainActivity.class);
    }

    /** What the push service stores: the cipher key encrypted with the keystore key (AES/GCM), IV in prefs. */
    private void receiveCipherKey() throws Exception {
        // GCM init without an IV picks a random one. It must be stored, or the key cannot be
        // decrypted later.
        Cipher gcm = Cipher.getInstance("AES/GCM/NoPadding");
        gcm.init(Cipher.ENCRYPT_MODE, new KeystoreCipher().secretKey);
        // Base64.DEFAULT wraps lines, so the stored strings contain newlines.
        PrefsStore.putString("camlockkeystoreiv", Base64.encodeToString(gcm.getIV(), Base64.DEFAULT));
        String stored = Base64.encodeToString(gcm.doFinal(CIPHER_KEY.getBytes(StandardCharsets.UTF_8)), Base64.DEFAULT);
        CipherDatabase.getInstance(home).replaceCipherKey(stored, home);
        // Set last, after the key is already in the database.
        PrefsStore.putBoolean("iscipherkeyreceived", true);
    }

    /** The admin's code: AES/CBC/PKCS7 with the cipher key and EncryptDecrypt's fixed IV, Base64. */
    private static String adminCode(boolean blockCam, boolean hardenInstall, long millis) throws Exception {
        Cipher cbc = Cipher.getInstance("AES/CBC/PKCS7Padding");
        cbc.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(CIPHER_KEY.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(EncryptDecrypt.IV_BYTES));
        // The plaintext looks like "true;false;12345": block flag, harden flag, creation millis.
        byte[] code = cbc.doFinal((blockCam + ";" + hardenInstall + ";" + millis).getBytes(StandardCharsets.UTF_8));
        // NO_WRAP keeps the QR contents on one line.
        return Base64.encodeToString(code, Base64.NO_WRAP);
    }

    /** Taps scan and hands the scanner's result back as the zxing CaptureActivity does. */
    private void scan(String contents) {
        // Cleared so toast counts cover only this scan.
        ShadowToast.reset();
        home.findViewById(R.id.scanqr).performClick();
        Intent scanner = shadowOf(home).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), scanner.getComponent().getClassName());
        assertEquals("Scan", scanner.getStringExtra(Intents.Scan.PROMPT_MESSAGE));
        // Mirrors a scanner result with both the contents and the format extras.
        shadowOf(home).receiveResult(scanner, Activity.RESULT_OK,
                new Intent(Intents.Scan.ACTION).putExtra(Intents.Scan.RESULT, contents).putExtra(Intents.Scan.RESULT_FORMAT, "QR_CODE"));
        // Runs the posted result handling and its toasts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void withoutCipherKeyScanShowsSettingUp() {
        home.findViewById(R.id.scanqr).performClick();
        assertEquals("Setting up the agent. Try scanning after 30s.", ShadowToast.getTextOfLatestToast());
        // Without the key, no scanner is started.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void freshCodeSetsBothFlagsToastingTheChangedOnes() throws Exception {
        receiveCipherKey();
        scan(adminCode(true, true, System.currentTimeMillis()));
        assertTrue(PrefsStore.isBlockCamera(home));
        assertTrue(PrefsStore.isHardenInstall(home));
        // Both flags changed, so there is one toast per flag.
        assertEquals(2, ShadowToast.shownToastCount());
        assertTrue(ShadowToast.showedToast("Camera Blocked"));
        assertTrue(ShadowToast.showedToast("CamLock Application Uninstallation Blocked"));

        // 10 s old is within the 15 s window. Only hardenInstall changes, so only one toast is
        // shown.
        scan(adminCode(true, false, System.currentTimeMillis() - 10_000));
        assertTrue(PrefsStore.isBlockCamera(home));
        assertFalse(PrefsStore.isHardenInstall(home));
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("CamLock Uninstall Block Removed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void codeOlderThan15sChangesNothing() throws Exception {
        receiveCipherKey();
        // 16 s old exceeds the 15 s window, so no flag or toast changes.
        scan(adminCode(true, true, System.currentTimeMillis() - 16_000));
        assertFalse(PrefsStore.isBlockCamera(home));
        assertFalse(PrefsStore.isHardenInstall(home));
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void codeThatDoesNotDecryptIsIncorrect() throws Exception {
        receiveCipherKey();
        // These 11 bytes are not a whole 16-byte AES block, so CBC decryption fails.
        scan(Base64.encodeToString("true;true;0".getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
        assertEquals("Incorrect QR code", ShadowToast.getTextOfLatestToast());
        assertFalse(PrefsStore.isBlockCamera(home));
    }
}
