/*
 * Holds one log record: its severity, the time it was made and its message, all fixed at
 * construction. The timestamp reference is stored as passed in, not copied.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.log;

import java.util.Date;

import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.LogMessage;

/**
 * A logged message.
 */
class LogEntry {
    private final LogLevel level;
    private final LogMessage report;
    private final Date timestamp;

    LogEntry(LogLevel level, Date timestamp, LogMessage report) {
        this.level = level;
        this.report = report;
        this.timestamp = timestamp;
    }

    LogLevel getLevel() {
        return level;
    }

    LogMessage getReport() {
        return report;
    }

    Date getTimestamp() {
        return timestamp;
    }
}
