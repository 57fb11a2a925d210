package app.utils.sqlexport;

import java.time.Duration;

/**
 * Immutable set of export limits. The constructor checks none of the values.
 */
public class ExportLimits {

	private final int batchSize;
	private final Duration timeout;
	private final long maxBytes;
	private final long maxRows;
	private final BackoffPolicy policy;

	public ExportLimits(int batchSize, Duration timeout, long maxBytes, long maxRows,
			BackoffPolicy policy) {
		this.batchSize = batchSize;
		this.timeout = timeout;
		this.maxBytes = maxBytes;
		this.maxRows = maxRows;
		this.policy = policy;

	}

	public int getBatchSize() {
		return batchSize;
	}

	public Duration getTimeout() {
		return timeout;
	}

	public long getMaxBytes() {
		return maxBytes;
	}

	public long getMaxRows() {
		return maxRows;
	}

	public BackoffPolicy getPolicy() {
		return policy;
	}
}
