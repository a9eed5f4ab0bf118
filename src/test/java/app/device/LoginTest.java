package app.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.zallaren.blockcamera.ui.EmployeeDetailsPage;
import com.zallaren.blockcamera.ui.LoginPage;
import com.zallaren.camlock.R;

import app.PrefsStore;
import io.moquette.broker.Server;
import management.ManagementService;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Login screen -> management stand-in (HTTPS on 443 of mdm.vendor.example = 127.0.0.1) -> MQTT broker ping. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    static int BROKER_PORT;
    static Server broker;
    static ManagementService server;
    LoginPage page;

    @AfterClass
    public static void stopHosts() {
        server.stop();
        broker.stopServer();
    }

    @Before
    public void setUp() throws Exception {
        // @Before runs for every test. The null check makes sure the hosts start only once.
        if (server == null) {
            BROKER_PORT = ManagementService.freePort();
            broker = ManagementService.startBroker(BROKER_PORT);
            server = new ManagementService(BROKER_PORT);
            // Each account maps to {password, status}. The disabled account drives the
            // gateway-disabled message.
            server.accounts.put("acme", new String[]{"s3cret", "enabled"});
            server.accounts.put("closed", new String[]{"pw", "disabled"});
            // The port is fixed at 443 because login goes to the standard HTTPS port, so it cannot
            // be picked freely.
            server.start(443);
        }
        // Reset on every test because failuresShowTheirMessages turns pings off.
        server.answerPings = true;
        // Statics survive between Robolectric tests, so this flag starts false each time.
        BrokerConnection.ready = false;
        page = Robolectric.buildActivity(LoginPage.class).setup().get();
    }

    private void login(String customerId, String password) {
        // Cleared so the toast helper sees only this attempt's toast.
        ShadowToast.reset();
        page.customerIdField.setText(customerId);
        page.passwordField.setText(password);
        page.findViewById(R.id.loginButton).performClick();
    }

    private String toast(int seconds) throws InterruptedException {
        // Runs seconds × 5 polls of 200 ms, so toast(15) waits up to 15 s. The main looper is
        // idled each pass so posted toasts appear. Returns null on timeout.
        for (int i = 0; i < seconds * 5 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void loginOpensEmployeeDetails() throws Exception {
        login("acme", "s3cret");
        Intent started = null;
        // 75 polls × 200 ms gives up to 15 s for the next screen to start.
        for (int i = 0; i < 75 && started == null; i++) {
            Thread.sleep(200);
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertNotNull("employee-details screen not opened", started);
        assertEquals(EmployeeDetailsPage.class.getName(), started.getComponent().getClassName());
        assertTrue(PrefsStore.isLoginDone(page));
        assertTrue(page.isFinishing());
        // The broker host and port are stored from the login answer. The port is the one the
        // management host was built with.
        assertEquals("127.0.0.1", PrefsStore.getBrokerUrl(page));
        assertEquals(BROKER_PORT, PrefsStore.getBrokerPort(page));
        // The default is true, so this passes only if false was actually stored.
        assertFalse(PrefsStore.getBoolean("isbrokersecure", true));
    }

    @Test
    public void failuresShowTheirMessages() throws Exception {
        server.answerPings = false;
        login("acme", "s3cret");
        // Unanswered pings end in the login-failed message, and the check allows up to 15 s.
        assertEquals(page.getString(R.string.loginFailed), toast(15));
        assertFalse(PrefsStore.isLoginDone(page));
        // A single space counts as blank and gives the fixed invalid-credentials text without
        // contacting the server.
        login(" ", "s3cret");
        assertEquals("Invalid Credentials...", toast(2));
        login("acme", "wrong");
        assertEquals(page.getString(R.string.wrongCreds), toast(10));
        login("closed", "pw");
        assertEquals(page.getString(R.string.gatewayDisable), toast(10));
    }
}
