/*
 * Holds one queued log entry as a severity level and its message text.
 */
package app.log;

import org.slf4j.event.Level;

public class LogEvent {
    public Level level;
    public String text;

    public LogEvent(Level level, String message, Throwable throwable) {
        this.level = level;
        this.text = message;
    }
}
