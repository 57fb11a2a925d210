package app.utils.sqlexport;

import java.time.Duration;

/**
 * The counts of an export run so far: records read, time taken, SQL statements written, and rows
 * updated (database target) or bytes written (script target).
 */
public class ExportStats {

    private final long records;
    private final Duration elapsed;
    private final long statements;
    private final long written;

    public ExportStats(long records, long elapsedMillis, long statements, long written) {
        this(records, Duration.ofMillis(elapsedMillis), statements, written);
    }

    public ExportStats(long records, Duration elapsed, long statements, long written) {
        this.records = records;
        this.elapsed = elapsed;
        this.statements = statements;
        this.written = written;
    }

    /**
     * The number of records read so far.
     */
    public long getRecords() {
        return records;
    }
}
