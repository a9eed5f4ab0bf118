package app.log;

import com.zallaren.blockcamera.BlockCamApplication;

import org.slf4j.LoggerFactory;

import java.io.File;

import app.PrefsStore;
import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.encoder.PatternLayoutEncoder;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.FileAppender;

/**
 * Points logback at the app's log file, stores its path in pref "logfilename" and starts the retry thread.
 */
public class LogStorage {
    /**
     * Set only after the appender is attached. If setup fails before then, it stays false and the
     * next init() tries again.
     */
    public static boolean initialized = false;

    public static synchronized void init() {
        if (initialized) {
            return;
        }
        try {
            File dir = BlockCamApplication.appContext.getExternalFilesDir("logs");
            // getExternalFilesDir returns null when shared storage is unavailable, and internal
            // storage is used instead.
            if (dir == null) {
                dir = BlockCamApplication.appContext.getFilesDir();
            }
            String path = new File(dir, "app.log").getAbsolutePath();
            // The path is saved before logback is configured, so it is stored even if appender
            // setup then fails.
            PrefsStore.putString("logfilename", path);

            LoggerContext lc = (LoggerContext) LoggerFactory.getILoggerFactory();
            PatternLayoutEncoder encoder = new PatternLayoutEncoder();
            encoder.setContext(lc);
            encoder.setPattern("%d{yyyy-MM-dd HH:mm:ss.SSS} %-5level %msg%n");
            encoder.start();

            FileAppender<ILoggingEvent> fa = new FileAppender<>();
            fa.setContext(lc);
            fa.setFile(path);
            fa.setEncoder(encoder);
            fa.start();

            Logger root = lc.getLogger(org.slf4j.Logger.ROOT_LOGGER_NAME);
            // The root level ALL lets debug and trace lines through to the file as well.
            root.setLevel(Level.ALL);
            root.addAppender(fa);
            LogWriter.fileAppender = fa;
            initialized = true;

            AppLogger.LogRetryThread.instance = new AppLogger.LogRetryThread();
            AppLogger.LogRetryThread.instance.start();
        } catch (Exception e) {
            // Failures go only to stderr, because the file logger may not exist yet.
            e.printStackTrace();
        }
    }
}
