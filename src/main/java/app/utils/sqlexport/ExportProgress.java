package app.utils.sqlexport;

import java.time.Duration;

/**
 * Immutable snapshot of an export's progress: percent done, time taken, total and processed
 * counts, and the run's counts so far. The constructor checks none of the values.
 */
public class ExportProgress {

	private final int percent;
	private final Duration elapsed;
	private final long total;
	private final long processed;
	private final ExportStats stats;

	public ExportProgress(int percent, Duration elapsed, long total, long processed,
			ExportStats stats) {
		this.percent = percent;
		this.elapsed = elapsed;
		this.total = total;
		this.processed = processed;
		this.stats = stats;

	}

	public int getPercent() {
		return percent;
	}

	public Duration getElapsed() {
		return elapsed;
	}

	public long getTotal() {
		return total;
	}

	public long getProcessed() {
		return processed;
	}

	public ExportStats getStats() {
		return stats;
	}
}
