/*
 * A typed summary holding four nested typed summaries, named long, decimal, int and double.
 */
package app.mongo.model;

public class TypedValueSet extends TypedSummary {
	public TypedSummary longInstance;
	public TypedSummary decimalInstance;
	public TypedSummary intInstance;
	public TypedSummary doubleInstance;
}
