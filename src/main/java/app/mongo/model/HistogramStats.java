package app.mongo.model;

import java.util.List;

public class HistogramStats extends StatisticData {
	public double minValue;
	public double maxValue;
	public double average;
	public long zeroCount;
	public long count;
	public List<HistogramBucket> histogram;
	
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
