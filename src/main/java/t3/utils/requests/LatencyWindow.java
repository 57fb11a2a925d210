/*
 * Keeps the last five latency samples and averages them after dropping one smallest and one
 * largest value. With fewer than three samples it takes a plain mean.
 */
package t3.utils.requests;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Trimmed mean of the most recent samples (outliers trimmed).
 */
class LatencyWindow {

	private static final int SIZE = 5;

	private final List samples = Collections.synchronizedList(new LinkedList());

	void addSample(int latencyMillis) {
		samples.add(latencyMillis);
		while (samples.size() > SIZE) {
			// Drops from the front, so only the five newest samples remain.
			samples.remove(0);
		}
	}

	int trimmedAverage() {
		if (samples.isEmpty()) {
			// -1 means no sample has been recorded yet.
			return -1;
		}

		int min = Integer.MAX_VALUE;
		int max = Integer.MIN_VALUE;
		long sum = 0;

		synchronized (samples) {
			for (int latency : (List<Integer>) samples) {
				sum += latency;
				if (latency < min) {
					min = latency;
				}
				if (latency > max) {
					max = latency;
				}
			}
		}

		int n = samples.size();
		assert n > 0;
		if (n < 3) {
			return (int)(sum / n);
		}
		// Example: samples 10, 20, 30, 40, 100 give sum 200, so (200 − 10 − 100) / 3 = 30.
		return (int)((sum - min - max) / (n - 2));
	}
}
