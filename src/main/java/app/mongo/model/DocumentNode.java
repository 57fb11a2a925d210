/*
 * Adds a name, an untyped children map, bias, weight and a tag to the shared base metrics.
 */
package app.mongo.model;

import java.util.HashMap;
import java.util.Map;

public class DocumentNode extends BaseMetrics {

	public String name;
	
	public Map children = new HashMap();

	public double bias;

	public double weight;

	public String tag;
	
	/**
	 * Pulls only the four base metrics from other; name, children and the other own fields are
	 * left as they are.
	 */
	final void copyFrom(BaseMetrics other) {
		this.count = other.count;
		this.globalProbability = other.globalProbability;
		this.containingDocumentCount = other.containingDocumentCount;
		this.comments = other.comments;
	}
}
