/*
 * Adds one log message to LogWriter's queue while keeping the queue from growing without limit. It
 * clips oversized text, tracks the queued byte total, and interrupts or restarts the logger thread
 * when that total or a stall grows too large.
 */
package app.log;

import android.util.Log;

import app.AppUtils;

import org.slf4j.event.Level;

public final class QueueLogTask implements Runnable {
    public final String message;
    public final String tag;
    public final Throwable throwable;

    @Override
    public final void run() {
        String msg = message;
        String tag = this.tag;
        Throwable t = throwable;

        try {
            if (!AppUtils.isBlank(msg)) {
                // For example, a message ten characters over MAX_LOG_LENGTH keeps only its first
                // MAX_LOG_LENGTH characters, behind a clipping notice.
                if (msg.length() > LogWriter.MAX_LOG_LENGTH) {
                    msg = "Log too large. Clipped Log : \n" + msg.substring(0, LogWriter.MAX_LOG_LENGTH);
                }
            }
            // A queue over MAX_QUEUE_BYTES, or a logger that has been stalled for more than 30
            // seconds since its interrupt, causes the queued entries to be dropped and the logger
            // to be restarted.
            if (LogWriter.queuedBytes > LogWriter.MAX_QUEUE_BYTES
                    || (LogWriter.blockedSince != 0 && System.currentTimeMillis() - LogWriter.blockedSince > 30_000)) {
                LogWriter.logQueue.clear();
                LogWriter.queuedBytes = 0;
                LogWriter.blockedSince = 0;
                LogWriter.restartLogger();
            } else if (LogWriter.queuedBytes > LogWriter.INTERRUPT_THRESHOLD) {
                // Above INTERRUPT_THRESHOLD, a live logger is interrupted and the stall timer
                // starts, and a terminated one is restarted. NEW and TIMED_WAITING states get no
                // action.
                switch (LogWriter.loggerThread.getState()) {
                    case RUNNABLE:
                    case BLOCKED:
                    case WAITING:
                        LogWriter.blockedSince = System.currentTimeMillis();
                        LogWriter.loggerThread.interrupt();
                        LogWriter.logQueue.put(new LogEvent(LogWriter.resolveLevel(tag),
                                "Interrupted Logger thread , state :" + LogWriter.loggerThread.getState(),
                                t));
                        break;
                    case TERMINATED:
                        LogWriter.blockedSince = 0;
                        LogWriter.restartLogger();
                        break;
                }
            }
            // The size is counted in default-charset bytes. A null message throws here, which
            // reaches the Throwable branch and clears the queue.
            LogWriter.queuedBytes += msg.getBytes().length;
            LogWriter.logQueue.put(new LogEvent(LogWriter.resolveLevel(tag), msg, t));
        } catch (final InterruptedException e) {
            Log.e("Acme", "Error in queueLogs HandlerThread", e);
        } catch (final Throwable e) {
            LogWriter.logQueue.clear();
            try {
                LogWriter.logQueue.put(new LogEvent(Level.TRACE, "Clearing a LogQueue because of exception ", e));
            } catch (InterruptedException e1) {
                Log.e("Acme", "Error in queueLogs HandlerThread Second", e1);
            }
        }
    }

    public QueueLogTask(String msg, String tag, Throwable throwable) {
        this.message = msg;
        this.tag = tag;
        this.throwable = throwable;
    }
}
