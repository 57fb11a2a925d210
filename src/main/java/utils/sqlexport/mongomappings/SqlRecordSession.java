package utils.sqlexport.mongomappings;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.time.LocalDateTime;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.pmw.tinylog.Logger;

import app.utils.document.DocumentField;
import t3.utils.sqlexport.model.CellValue;
import t3.utils.sqlexport.model.Column;
import t3.utils.sqlexport.model.SqlTable;
import t3.utils.sqlexport.model.TableStats;
import veltavio.tosql.SqlValue;

/**
 * The state of one export run while documents are mapped to rows: the log (kept in memory and
 * written to the log file), which mapping node is at work, the last counter value of each table
 * and the primary keys met. A rerun continues the counters from the row counts it is given, by
 * table name.
 */
public class SqlRecordSession {

    private final String title;
    private final Log log;
    private final Map resumeCounts;
    /**
     * Innermost field on top; Log reverses it, so pushing "order" then "items" prints
     * "[order.items]".
     */
    private final Deque<String> path = new ArrayDeque<>();
    /**
     * Linked so the counters come out in the order tables were first counted.
     */
    private final Map<SqlTable, TableStats> tableCounters = new LinkedHashMap<>();
    private final Map<SqlTable, Set<Object>> keys = new HashMap<>();
    private final Map<SqlTable, SqlValue> lastKeys = new HashMap<>();

    /**
     * @param resumeCounts the row count of each table by name when the run continues an earlier
     *            one, else empty or null
     */
    public SqlRecordSession(String title, File logFile, Map resumeCounts) {
        this.title = title;
        this.log = new Log(logFile);
        // Continued counts are looked up by table name, not by table object.
        this.resumeCounts = resumeCounts == null ? Collections.emptyMap() : resumeCounts;
        log.info(title + " started.");
    }

    public Log getLogger() {
        return log;
    }

    /**
     * Notes that the node maps the value now, so messages name the field.
     */
    public void beginMapping(MongoMapping mapping, DocumentField value) {
        path.push(mapping.getField() == null ? "?" : mapping.getField().getName());
    }

    public void endMapping() {
        // An unmatched end is ignored rather than throwing.
        if (!path.isEmpty()) {
            path.pop();
        }
    }

    /**
     * Notes a primary key value of the table that a row refers to.
     *
     * @param written whether the row with that key has been written already
     */
    public void recordKey(SqlTable table, CellValue key, boolean written) {
        // A table gets an empty key set when it is first met, even if the key is null.
        Set<Object> tableKeys = keys.computeIfAbsent(table, t -> new HashSet<>());
        // A null cell value records no key and leaves the last key unchanged.
        if (key.getValue() != null) {
            tableKeys.add(key.getValue().getValue());
            lastKeys.put(table, key.getValue());
        }
    }

    /**
     * @return The table's last counter value: the one written in this run, else the key last
     *         recorded for it (a key taken from a field), else the row count a continued run
     *         starts from, else null
     */
    public CellValue readValue(SqlTable table, Column column) {
        TableStats stats = tableCounters.get(table);
        if (stats != null) {
            return CellValue.of(stats.getRowCount(), column);
        }
        if (lastKeys.containsKey(table)) {
            return CellValue.of(lastKeys.get(table), column);
        }
        Object resumed = resumeCounts.get(table.getName());
        return resumed == null ? null : CellValue.ofValue(resumed, column);
    }

    /**
     * Stores the table's counter value.
     *
     * @param counter whether the value is the table's row counter, which the run's progress keeps
     */
    public void writeValue(SqlTable table, CellValue value, boolean counter) {
        if (counter) {
            tableCounters.computeIfAbsent(table, t -> new TableStats()).setRowCount(value.getValue());
        }
    }

    /**
     * @return The counter of each table reached in this run
     */
    public Map getTableCounters() {
        return Collections.unmodifiableMap(tableCounters);
    }

    public void close() {
        log.info(title + " finished.");
        log.close();
    }

    /**
     * The run's messages: kept for the preview and appended to the log file, each with the field
     * being mapped when one is.
     */
    public final class Log {

        private final List<String> lines = new ArrayList<>();
        private BufferedWriter writer;

        /**
         * If the file cannot be opened, messages are still kept in memory and no error is raised.
         */
        Log(File file) {
            if (file != null) {
                try {
                    if (file.getParentFile() != null) {
                        Files.createDirectories(file.getParentFile().toPath());
                    }
                    writer = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8, StandardOpenOption.CREATE,
                            StandardOpenOption.APPEND);
                } catch (IOException e) {
                    Logger.warn(e, "Could not open the export log {}", file);
                }
            }
        }

        public void info(String message) {
            add("INFO", message);
        }

        public void warn(String message) {
            add("WARN", message);
        }

        public void error(String message) {
            add("ERROR", message);
        }

        public void logError(String message) {
            error(message);
        }

        public synchronized List<String> getLines() {
            return new ArrayList<>(lines);
        }

        /**
         * Flushed after every line, so the file holds each message as soon as it is logged.
         */
        private synchronized void add(String level, String message) {
            String field = path.isEmpty() ? "" : " [" + String.join(".", reversed()) + "]";
            String line = LocalDateTime.now() + " " + level + field + " " + message;
            lines.add(line);
            if (writer != null) {
                try {
                    writer.write(line);
                    writer.newLine();
                    writer.flush();
                } catch (IOException e) {
                    Logger.warn(e, "Could not write to the export log");
                    // After one failed write the file is dropped and only the in-memory lines
                    // continue.
                    writer = null;
                }
            }
        }

        private List<String> reversed() {
            List<String> names = new ArrayList<>(path);
            Collections.reverse(names);
            return names;
        }

        /**
         * Safe to call twice; messages logged after closing are kept in memory only.
         */
        synchronized void close() {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    Logger.warn(e, "Could not close the export log");
                }
                writer = null;
            }
        }
    }
}
