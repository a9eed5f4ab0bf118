/*
 * Formats log lines and passes them to LogWriter. Each line is tagged with the class and method of
 * a stack frame near the caller. Both logging methods are static and synchronized, so concurrent
 * calls run one at a time. LogRetryThread keeps calling LogWriter.flushLogs every five seconds
 * while the log file is missing, for up to a minute.
 */
package app.log;

import com.zallaren.blockcamera.BlockCamApplication;

import app.PrefsStore;

import java.io.File;

public class AppLogger {
    public static final synchronized void logException(Throwable error) {
        // On a JVM (no VMStack frame) a thread's run() can be the last frame: keep the index inside the stack
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        // When index 3 is the caller, an IOException raised in Foo.bar gives the message
        // "java.io.IOException in Foo::bar". A three-frame stack clamps the index to 2.
        String message = error.getClass().getCanonicalName() + " in " +
                stack[Math.min(3, stack.length - 1)].getClassName() + "::" +
                stack[Math.min(3, stack.length - 1)].getMethodName();

        LogWriter.writeLog("Error", message, error);
    }

    public static final synchronized void logInfo(String message) {
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        String info = stack[Math.min(3, stack.length - 1)].getClassName() + "::" +
                stack[Math.min(3, stack.length - 1)].getMethodName() + " - \"" +
                message + "\"";

        LogWriter.writeLog("Info", info, null);
    }

    public static class LogRetryThread extends Thread {
        public boolean pending;
        public long startTime;
        public String logPath = "";
        /**
         * This must point to the running thread before it starts, because run sets startTime
         * through this field and the loop then reads this object's own startTime.
         */
        public static LogRetryThread instance;

        public LogRetryThread() {
            setName("LoggerRetryThread");
        }

        public void run() {
            super.run();
            instance.startTime = System.currentTimeMillis();
            logPath = PrefsStore.getLogFileName(BlockCamApplication.appContext);

            do {
                try {
                    try {
                        Thread.sleep(5000L);
                    } catch (InterruptedException ignored) {
                    }
                    // When the file exists, pending becomes false and the loop ends after this
                    // flush. If the file stays missing, flushes happen at about 5, 10, … and 60
                    // seconds, roughly twelve in all.
                    pending = new File(logPath).exists() ? false : true;
                    LogWriter.flushLogs();
                } catch (Exception ignored) {
                }
            } while (pending && System.currentTimeMillis() - startTime < 60000);
        }
    }
}
