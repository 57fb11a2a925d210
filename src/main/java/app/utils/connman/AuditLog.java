package app.utils.connman;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;

import org.pmw.tinylog.Logger;

import app.utils.AppPaths;

/**
 * The audit log that the policy setting "WriteAuditLog" switches on: one tab separated line per
 * recorded action (time, area, connection, action, outcome) in audit.log of the log folder.
 */
public final class AuditLog {

    static final String FILE_NAME = "audit.log";

    private AuditLog() {
    }

    /** Appends the action to the audit log; a failure to write is logged only. */
    public static synchronized void record(final ZonedDateTime time, final String area, final String connectionName,
            final String action, final boolean success) {
        final Path file = AppPaths.getLogFilePath(FILE_NAME);
        // Without a log folder, nothing is written and nothing is logged.
        if (file == null) {
            return;
        }
        // String.valueOf writes a null connection name as "null", so every line keeps five
        // columns.
        final String line = String.join("\t", DateTimeFormatter.ISO_OFFSET_DATE_TIME.format(time), area,
                String.valueOf(connectionName), action, success ? "success" : "failure") + System.lineSeparator();
        try {
            // CREATE with APPEND makes the file on first use and adds to it afterwards. The
            // synchronized method keeps lines from concurrent calls in this JVM from mixing.
            Files.writeString(file, line, StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException e) {
            Logger.warn(e, "Could not write the audit log {0}", file);
        }
    }
}
