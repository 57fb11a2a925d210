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
    public CommentedNode node;
    /** Any connected tasks. */
    public final List<ChartTask> tasks;
    /** The 1-based position of the node in the report's numbering, e.g. 1, 2, 1 for "1.2.1". */
    public final List<Integer> path;

    /**
     * Creates a new section.
     * 
     * @param node The node this section represents.
     * @param path The node's position in the report's numbering.
     */
    public PathedNode(CommentedNode node, List<Integer> path) {
        // The path is copied into a list the section owns, so later changes to the passed list are
        // not seen. A null list makes addAll throw NullPointerException.
        this.tasks = new ArrayList<>();
        // The tasks list starts empty and is filled by ChartSectionVisitor.
        this.path = new ArrayList<>();
        this.node = node;
        this.path.addAll(path);
    }
}
