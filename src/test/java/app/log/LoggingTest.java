package app.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.zallaren.blockcamera.BlockCamApplication;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.slf4j.LoggerFactory;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;

import app.PrefsStore;
import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.UnsynchronizedAppenderBase;

@RunWith(RobolectricTestRunner.class)
@Config(application = LoggingTest.GrantedApp.class)
public class LoggingTest {

    /** The app started with storage permission granted (as a fresh process: Robolectric keeps statics). */
    public static class GrantedApp extends BlockCamApplication {
        @Override
        public void onCreate() {
            // Clears logging state that Robolectric keeps in statics from earlier test classes, so
            // super.onCreate starts from what a fresh process has.
            LogStorage.initialized = false;
            root().detachAndStopAllAppenders();
            // Granted before super.onCreate, so the application's start already sees the storage
            // permission.
            shadowOf(this).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
            super.onCreate();
        }
    }

    /** Leaves logging as a fresh process has it (Robolectric keeps statics for the next test classes). */
    @AfterClass
    public static void stopFileLogging() {
        // Undoes this class's file logging so later test classes start with a fresh process's
        // logging: no appenders, root at DEBUG, no file appender.
        root().detachAndStopAllAppenders();
        root().setLevel(Level.DEBUG);
        LogWriter.fileAppender = null;
        LogStorage.initialized = false;
    }

    /**
     * Assumes SLF4J is bound to logback; another binding would fail this cast.
     */
    static ch.qos.logback.classic.Logger root() {
        return ((LoggerContext) LoggerFactory.getILoggerFactory()).getLogger(org.slf4j.Logger.ROOT_LOGGER_NAME);
    }

    /** Waits until the log file named in pref logfilename holds the text. */
    static String logWith(String text) throws Exception {
        // The path is read from prefs on each call, not cached here.
        File file = new File(PrefsStore.getLogFileName(BlockCamApplication.appContext));
        // The writer thread writes asynchronously, so poll up to 100 × 50 ms = 5 s. A missing file
        // counts as empty text.
        for (int i = 0; i < 100; i++) {
            String log = file.exists() ? new String(Files.readAllBytes(file.toPath())) : "";
            if (log.contains(text)) {
                return log;
            }
            Thread.sleep(50);
        }
        // Fails after about 5 s, naming the file and the text not found.
        throw new AssertionError("not in " + file + ": " + text);
    }

    @Test
    public void linesReachFileAtTheirLevel() throws Exception {
        // The retry thread must already be running after the application's start.
        assertTrue(AppLogger.LogRetryThread.instance.isAlive());
        AppLogger.logInfo("first info line");
        AppLogger.logException(new IllegalStateException("boom"));
        String log = logWith("boom");
        // (?s) lets .* cross newlines. The level is padded to five characters ("INFO  "), and the
        // message is quoted.
        assertTrue(log, log.matches("(?s).*INFO  \\S+ - \"first info line\".*"));
        // The stack trace starts in this test method, because the exception is created here.
        assertTrue(log, log.matches("(?s).*ERROR java.lang.IllegalStateException in \\S+\n"
                + "java.lang.IllegalStateException: boom\n\tat app.log.LoggingTest.linesReachFileAtTheirLevel.*"));
    }

    @Test
    public void longLineIsClipped() throws Exception {
        // The line is MAX_LOG_LENGTH + 500 'x' characters.
        AppLogger.logInfo(new String(new char[LogWriter.MAX_LOG_LENGTH + 500]).replace('\0', 'x'));
        String log = logWith("Clipped Log : \n");
        // 15 is the length of "Clipped Log : \n". The kept text must be exactly MAX_LOG_LENGTH
        // characters up to the next newline.
        String clipped = log.substring(log.indexOf("Clipped Log : \n") + 15);
        assertEquals(LogWriter.MAX_LOG_LENGTH, clipped.indexOf('\n'));
    }

    @Test
    public void overloadedQueueIsClearedAndWriterRestarted() throws Exception {
        // A writer stuck in its file write: this appender holds the "stuck" line, ignoring interrupts.
        CountDownLatch stuck = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        // Only the "stuck" line blocks. Interrupts are swallowed until release and then restored,
        // so the writer thread stays stuck the way a blocked file write would.
        UnsynchronizedAppenderBase<ILoggingEvent> blocker = new UnsynchronizedAppenderBase<ILoggingEvent>() {
            @Override
            protected void append(ILoggingEvent e) {
                if (!e.getFormattedMessage().contains("stuck")) {
                    return;
                }
                stuck.countDown();
                boolean interrupted = false;
                while (release.getCount() > 0) {
                    try {
                        release.await();
                    } catch (InterruptedException ie) {
                        interrupted = true;
                    }
                }
                if (interrupted) {
                    Thread.currentThread().interrupt();
                }
            }
        };
        // A logback appender without a context, or not started, drops its events.
        blocker.setContext(root().getLoggerContext());
        blocker.start();
        root().addAppender(blocker);
        try {
            // Captured before the writer gets stuck, to check later that it was replaced.
            Thread oldWriter = LogWriter.loggerThread;
            AppLogger.logInfo("stuck");
            // Waits until the writer is inside the blocking append, so the lines below pile up in
            // the queue.
            stuck.await();
            // 250 lines × 9000 characters is about 2.25 million characters. The assertions below
            // expect this to overflow the queue.
            String filler = new String(new char[9000]).replace('\0', 'y');
            for (int i = 0; i < 250; i++) {
                AppLogger.logInfo("queued-" + i + "-" + filler);
            }
            AppLogger.logInfo("after restart");
            String log = logWith("after restart");
            // A new writer thread must exist, while the old one is still blocked and alive.
            assertNotSame(oldWriter, LogWriter.loggerThread);
            assertTrue(oldWriter.isAlive());
            // The early queued lines were dropped when the queue was cleared; the late ones were
            // still written.
            assertFalse(log.contains("queued-0-"));
            assertTrue(log.contains("queued-249-"));
        } finally {
            // Done in finally so the old writer is not left blocked and the appender does not see
            // later tests' lines.
            release.countDown();
            root().detachAppender(blocker);
        }
    }
}
