package app.utils.sqlexport;

import java.time.Duration;

/**
 * The counts of an export run so far: records read, time taken, SQL statements written, and rows
 * updated (database target) or bytes written (script target).
 */
public class BackoffPolicy {

    /**
     * The fields are final, so each new set of counts needs a new instance.
     */
    private final long records;
    private final Duration elapsed;
    private final long statements;
    private final long written;

    public BackoffPolicy(long records, long elapsedMillis, long statements, long written) {
        // 1500 milliseconds become a Duration of 1.5 seconds.
        this(records, Duration.ofMillis(elapsedMillis), statements, written);
    }

    public BackoffPolicy(long records, Duration elapsed, long statements, long written) {
        this.records = records;
        this.elapsed = elapsed;
        this.statements = statements;
        this.written = written;
    }

    /**
     * The number of records read so far.
     */
    public long getMaxRetries() {
        return records;
    }
}
