/*
 * Immutable record of one migration run: the processed, written and error counts and the run's
 * duration. The millisecond constructor delegates to the Duration constructor, so 1500 becomes a
 * Duration of 1.5 seconds.
 */
package app.utils.sqlexport;

import java.time.Duration;

public class MigrationStatistics {
	private final long processedCount;
	private final Duration duration;
	private final long writtenCount;
	private final long errorCount;

	public MigrationStatistics(long processedCount, long durationMillis, long writtenCount, long errorCount) {
		this(processedCount, Duration.ofMillis(durationMillis), writtenCount, errorCount);
	}

	public MigrationStatistics(long processedCount, Duration duration, long writtenCount, long errorCount) {
		this.processedCount = processedCount;
		this.duration = duration;
		this.writtenCount = writtenCount;
		this.errorCount = errorCount;
	}

	public long getProcessedCount() {
		return processedCount;
	}

	public Duration getDuration() {
		return duration;
	}

	public long getWrittenCount() {
		return writtenCount;
	}

	public long getErrorCount() {
		return errorCount;
	}
}
