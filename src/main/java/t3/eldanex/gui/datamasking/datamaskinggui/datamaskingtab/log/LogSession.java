/*
 * Collects log entries in a queue in insertion order, stamping each with the current time when it
 * is added. Each severity has one variant taking plain text, which LogMessage.fromText wraps, and
 * one taking a ready LogMessage.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.log;

import java.util.Date;
import java.util.LinkedList;
import java.util.Queue;

import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.LogMessage;

public class LogSession {
    private final Queue<LogEntry> messages;

    public LogSession() {
        messages = new LinkedList<>();
    }

    /**
     * Returns the live queue, not a copy, so LogExporter reads these entries and then empties them
     * through clear.
     */
    Queue<LogEntry> getMessages() {
        return this.messages;
    }

    public void infoText(String message) {
        messages.add(new LogEntry(LogLevel.INFO, new Date(), LogMessage.fromText(message)));
    }

    public void info(LogMessage report) {
        messages.add(new LogEntry(LogLevel.INFO, new Date(), report));
    }

    public void warningText(String message) {
        messages.add(new LogEntry(LogLevel.WARNING, new Date(), LogMessage.fromText(message)));
    }

    public void warning(LogMessage report) {
        messages.add(new LogEntry(LogLevel.WARNING, new Date(), report));
    }

    public void errorText(String message) {
        messages.add(new LogEntry(LogLevel.ERROR, new Date(), LogMessage.fromText(message)));
    }

    public void error(LogMessage report) {
        messages.add(new LogEntry(LogLevel.ERROR, new Date(), report));
    }

    public void logText(String message) {
        messages.add(new LogEntry(LogLevel.LOG, new Date(), LogMessage.fromText(message)));
    }

    public void log(LogMessage report) {
        messages.add(new LogEntry(LogLevel.LOG, new Date(), report));
    }

    /**
     * Package-private, so only code in this package, such as LogExporter after a write, can drop
     * entries.
     */
    void clear() {
        messages.clear();
    }
}
