/*
 * Base metrics plus a list of summaries, a type name and the probability attached to that type.
 */
package app.mongo.model;

import java.util.ArrayList;
import java.util.List;

public class TypedSummary extends BaseMetrics {
	public List summaries = new ArrayList();

	public String type;

	/**
	 * How confident we are in this type.
	 */
	public double typeProbability;
	
	/**
	 * Copies the base metrics and these three fields onto other. The summaries list is shared, not
	 * duplicated.
	 */
	protected void copyInto(TypedSummary other) {
		super.copyTo(other);
		other.summaries=this.summaries;
		other.type=this.type;
		other.typeProbability=this.typeProbability;
	}
}
