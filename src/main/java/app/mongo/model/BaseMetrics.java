package app.mongo.model;

/**
 * Base counts shared by document nodes and typed summaries.
 */
public class BaseMetrics {
	public long count;
	
	public double globalProbability;
	
	/**
	 * The total number of documents that contain this field
	 */
	public long containingDocumentCount;

	public String comments;

	/**
	 * Copies only the four base fields; subclass fields on either side are left as they are.
	 */
	final void copyTo(BaseMetrics other) {
		other.count = this.count;
		other.globalProbability = this.globalProbability;
		other.containingDocumentCount = this.containingDocumentCount;
		other.comments = this.comments;
	}
}
