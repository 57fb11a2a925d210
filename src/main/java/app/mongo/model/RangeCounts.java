/*
 * Statistic data holding a minimum count, a maximum count and a total count.
 */
package app.mongo.model;

public class RangeCounts extends StatisticData {
	public long minCount;
	
	public long maxCount;
	
	public long count;
	
}
