package app.log;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.event.Level;

import java.io.File;
import java.util.concurrent.LinkedBlockingQueue;

import ch.qos.logback.core.FileAppender;

/**
 * Queues log lines on the "queueLogs" HandlerThread and writes them to the log file on a writer thread.
 */
public class LogWriter {
    public static final int MAX_LOG_LENGTH = 10000;
    public static final long INTERRUPT_THRESHOLD = 512 * 1024;
    public static final long MAX_QUEUE_BYTES = 2 * 1024 * 1024;

    /**
     * A running estimate of queued log text in bytes. writeLoop subtracts each event's size and
     * never lets it go below 0.
     */
    public static volatile long queuedBytes = 0;
    /**
     * Reset to 0 after every line is written.
     */
    public static volatile long blockedSince = 0;
    public static final LinkedBlockingQueue<LogEvent> logQueue = new LinkedBlockingQueue<>();
    public static volatile Thread loggerThread;
    public static FileAppender<?> fileAppender;

    static final Logger logger = LoggerFactory.getLogger("app");
    static final Handler queueHandler;

    static {
        // First use of the class starts both threads: the queueLogs handler thread and the writer
        // thread.
        HandlerThread handlerThread = new HandlerThread("queueLogs");
        handlerThread.start();
        queueHandler = new Handler(handlerThread.getLooper());
        restartLogger();
    }

    public static void writeLog(String tag, String message, Throwable t) {
        if (t != null) {
            // The stack trace is joined to the message text here so that it reaches the file as
            // part of the line.
            message = message + "\n" + Log.getStackTraceString(t);
        }
        // Returns at once. The line is handed to the handler thread, not written on the caller's
        // thread.
        queueHandler.post(new QueueLogTask(message, tag, t));
    }

    public static void flushLogs() {
        // If the log file was deleted under a running appender, restarting the appender reopens a
        // file at the same path.
        if (fileAppender != null && !new File(fileAppender.getFile()).exists()) {
            fileAppender.stop();
            fileAppender.start();
        }
        // A writer thread that has died is replaced.
        if (!loggerThread.isAlive()) {
            restartLogger();
        }
    }

    public static synchronized void restartLogger() {
        if (loggerThread != null) {
            loggerThread.interrupt();
        }
        loggerThread = new Thread(LogWriter::writeLoop, "LoggerThread");
        loggerThread.start();
    }

    static void writeLoop() {
        while (true) {
            try {
                LogEvent e = logQueue.take();
                // getBytes uses the platform charset, which is UTF-8 on Android, so the count is
                // in bytes rather than chars.
                queuedBytes = Math.max(0, queuedBytes - e.text.getBytes().length);
                switch (e.level) {
                    case ERROR:
                        logger.error(e.text);
                        break;
                    case WARN:
                        logger.warn(e.text);
                        break;
                    case INFO:
                        logger.info(e.text);
                        break;
                    case DEBUG:
                        logger.debug(e.text);
                        break;
                    // TRACE events end up here.
                    default:
                        logger.trace(e.text);
                        break;
                }
                blockedSince = 0;
            } catch (InterruptedException ie) {
                // An interrupted thread exits only if it is no longer loggerThread. The current
                // writer ignores the interrupt and keeps taking.
                if (Thread.currentThread() != loggerThread) {
                    return;
                }
            }
        }
    }

    /**
     * The match is exact and case-sensitive, so "error" or an unknown tag maps to TRACE. A null
     * tag throws NullPointerException from the switch.
     */
    public static Level resolveLevel(String tag) {
        switch (tag) {
            case "Error":
                return Level.ERROR;
            case "Warn":
                return Level.WARN;
            case "Info":
                return Level.INFO;
            case "Debug":
                return Level.DEBUG;
            default:
                return Level.TRACE;
        }
    }
}
