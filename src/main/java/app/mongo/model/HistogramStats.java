/*
 * Carries summary numbers for a set of values (minimum, maximum, average, zero count and count)
 * plus a list of buckets, with getters for most of them.
 */
package app.mongo.model;

import java.util.List;

public class HistogramStats extends StatisticData {
	public double minValue;
	public double maxValue;
	public double average;
	public long zeroCount;
	public long count;
	public List<HistogramBucket> histogram;
	/** What the values measure (e.g. "Length"), for display only; not saved. */
	public transient String label;

	public String getLabel() {
		return label;
	}

	public double getMinimum() {
		return minValue;
	}

	public double getMaximum() {
		return maxValue;
	}

	public double getAverage() {
		return average;
	}

	public long getZeroCount() {
		return zeroCount;
	}
	
	/**
	 * Copies every field the converter saves, including the inherited id. The histogram list is
	 * shared rather than duplicated, and label is not copied.
	 */
	final void copyTo(HistogramStats other) {
		other.minValue = this.minValue;
		other.maxValue = this.maxValue;
		other.average = this.average;
		other.zeroCount = this.zeroCount;
		other.count = this.count;
		other.id = this.id;
		other.histogram = this.histogram;
	}
}
