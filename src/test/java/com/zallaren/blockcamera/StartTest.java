package com.zallaren.blockcamera;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.security.crypto.EncryptedSharedPreferences;

import com.zallaren.blockcamera.ui.GetStarted;
import com.zallaren.camlock.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.PrefsStore;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** BlockCamApplication started with the keystore stand-in; a fresh install is sent to the terms screen. */
    @Test
    public void freshInstallReachesGetStarted() throws Exception {
        // The app must have created its prefs as EncryptedSharedPreferences when it started.
        assertTrue(PrefsStore.prefs instanceof EncryptedSharedPreferences);

        // No prefs are set, so routing stops at the terms screen.
        Activity reached = StartApp.reach();
        assertTrue(reached instanceof GetStarted);
        String screen = StartApp.describe(reached);
        assertTrue(screen, screen.contains(reached.getString(R.string.getStarted)));
    }
}
