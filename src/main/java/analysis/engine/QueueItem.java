/*
 * One pending step of the runner's walk: a document or a list to visit, with the schema node that
 * receives what is found in it.
 */
package analysis.engine;

import java.util.List;

import org.bson.Document;

import app.scheme.analysis.ValueNode;

class QueueItem {
	public final Document document;
	public final List list;
	public final ValueNode node;
	final AnalysisRunner owner;
	
	QueueItem(AnalysisRunner owner, Document document, List list, ValueNode node) {
		this.owner = owner;
		this.document = document;
		this.list = list;
		this.node = node;
	}
}
