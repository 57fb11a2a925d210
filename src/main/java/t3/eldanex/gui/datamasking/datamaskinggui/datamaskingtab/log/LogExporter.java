/*
 * Turns every entry of a LogSession into one text line, writes the lines either into a CodeEditor
 * or to a BufferedWriter, and then empties the session. export checks the arguments, and
 * writeEntries builds each line as timestamp, level tag, optional document or field ID and message
 * text, in that order. An exception thrown while writing is logged rather than rethrown, and the
 * session is then not cleared.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.log;

import java.io.BufferedWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Queue;

import org.apache.commons.lang3.StringUtils;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.LogMessage;
import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.LogMode;
import t3.utils.editor.code.CodeEditor;
import t3.utils.swt.UiThread;

public class LogExporter {
    private static final SimpleDateFormat TIMESTAMP_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z");

    public static void export(LogSession session, Object destination, boolean append) {
        Objects.requireNonNull(session, "Data Masking session cannot be null");
        // A null destination fails both instanceof tests, so it is rejected here too.
        if (!((destination instanceof CodeEditor) || (destination instanceof BufferedWriter))) {
            throw new IllegalArgumentException("Destination must be an Editor or a BufferedWriter");
        }
        writeEntries(session, destination, append);
    }

    private static void writeEntries(LogSession session, Object destination, boolean append) {

        final String NEWLINE = System.getProperty("line.separator");

        Queue<LogEntry> log = session.getMessages();
        if (log == null) {
            return;
        }

        // Convert log entries to individual line items
        List<String> items = new ArrayList<>();
        for (LogEntry entry : log) {

            StringBuilder message = new StringBuilder();

            // Write timestamp
            Date timestamp = entry.getTimestamp();
            message.append("[").append(TIMESTAMP_FORMAT.format(timestamp)).append("] ");

            // Write log level
            LogLevel level = entry.getLevel();
            // LOG entries fall to the default branch and get no tag. An INFO entry starts like
            // "[<time>]  [INFO] ", with two spaces because both appends add one.
            switch (level) {
                case INFO -> message.append(" [INFO] ");
                case WARNING -> message.append(" [WARNING] ");
                case ERROR -> message.append(" [ERROR] ");
                default -> {
                    // Do nothing
                }
            }

            // Write ID if present. Some log messages have tags on the left (like [ERROR]),
            // but no "associated" document or field ID.
            LogMessage report = entry.getReport();
            LogMode mode = report.getMode();
            switch (mode) {
                case LOG_WITH_DOC_ID -> message.append("(Document ID: ").append(report.getId()).append(") ");
                case LOG_WITH_FIELD_ID -> message.append("(Field ID: ").append(report.getId()).append(") ");
                default -> {
                    // Do nothing
                }
            }

            // Write the message contents
            message.append(report.getMessage());

            items.add(message.toString());
        }

        try {
            // The editor is updated on the UI thread. Existing text is kept only when append is
            // true and that text is not blank; otherwise it is replaced, even by an empty string
            // when the session had no entries.
            if (destination instanceof CodeEditor editor) {
                UiThread.runOnUiThread(() -> {
                    String before = editor.getText();
                    String add = String.join(NEWLINE, items);
                    if (StringUtils.isNotBlank(before) && append) {
                        add = before + NEWLINE + add;
                    }
                    editor.setText(add);
                });

            } else if (destination instanceof BufferedWriter writer) {
                for (String line : items) {
                    writer.append(line);
                    writer.newLine();
                }
            }
            session.clear();

        } catch (Exception error) {
            Logger.error(error);
        }
    }
}
