/*
 * Holds one histogram bucket's two bounds and two counts, with no behavior.
 */
package app.mongo.model;

public class HistogramBucket {
	public long countInBucket;
	public long countInTotal;
	public double lowerBound;
	public double upperBound;
}
