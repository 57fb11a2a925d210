package t3.schema.report;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;

import app.scheme.analysis.CommentedNode;

/** 
 * 
 * A report section for a node, with its chart tasks and documents.
 */
public class PathedNode {
    
    /** The node this section represents. */
    public CommentedNode query;
    /** Any connected tasks. */
    public final List<ChartTask> tasks;
    /** All connected documents. */
    public final List<Document> documents;

    /**
     * Creates a new section.
     * 
     * @param query The node this section represents.
     * @param documents The documents of this section.
     */
    public PathedNode(CommentedNode query, List<Document> documents) {
        // The documents are copied into a list the section owns, so later changes to the passed
        // list are not seen. A null list makes addAll throw NullPointerException.
        this.tasks = new ArrayList<>();
        // The tasks list starts empty and is filled by ChartSectionVisitor.
        this.documents = new ArrayList<>();
        this.query = query;
        this.documents.addAll(documents);
    }
}
