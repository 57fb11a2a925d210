/*
 * A typed summary linking a root document node to lists of input nodes and output statistics; both
 * lists start empty.
 */
package app.mongo.model;

import java.util.ArrayList;
import java.util.List;

public class ResultNode extends TypedSummary {
	public DocumentNode rootNode;
	public List<DocumentNode> inputs = new ArrayList<>();
	public List<StatisticData> outputs = new ArrayList<>();
}
