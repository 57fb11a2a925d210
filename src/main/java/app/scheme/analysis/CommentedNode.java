/*
 * Abstract base of every analysis-tree node. It holds the parent link, the occurrence count, the
 * global ratio, a visit counter and an editable name that is persisted as the node's comments.
 * copyTo and loadFrom move these four values to and from a BaseMetrics record. When a tree is read
 * back, createNode picks the concrete node class from the type of the record.
 */
package app.scheme.analysis;

import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.NotImplementedException;

import app.mongo.model.BaseMetrics;
import app.mongo.model.DocumentNode;
import app.mongo.model.TypedSummary;
import app.utils.document.FieldType;

public abstract class CommentedNode {

    CommentedNode parent;

    long totalCount = 0;
    /**
     * Package-private, so Analysis can set the root's ratio to 1 directly before refreshing.
     */
    double ratio = 0;
    long visitCount = 0;
    private String name = "";

    protected CommentedNode() {
        this.parent = null;
    }

    CommentedNode(CommentedNode parent) {
        this.parent = parent;
    }

    public final CommentedNode getParent() {
        return parent;
    }

    public final long getTotalCount() {
        return totalCount;
    }

    public final double getRatio() {
        return ratio;
    }

    public abstract void updateStats();

    abstract void collectValues();

    public abstract boolean hasChildren();

    public long getVisitCount() {
        return visitCount;
    }

    public void incrementVisits() {
        visitCount++;
    }

    /**
     * Builds the chain by inserting each ancestor at the front, so the list starts at the root and
     * ends with this node. For a node two levels down, the result is [root, parent, this].
     */
    public List<CommentedNode> getPathFromRoot() {
        List<CommentedNode> path = new ArrayList<>();

        CommentedNode commentedNode =  this;
        while (commentedNode != null) {
            path.add(0, commentedNode);
            commentedNode = commentedNode.getParent();
        }

        return path;
    }

    public String getName() {
        return Strings.nullToEmpty(name);
    }

    /** The user's comment on the node: its name, as stored in the comments of a saved analysis. */
    public String getComment() {
        return getName();
    }

    public void setComment(String comment) {
        setName(comment);
    }

    public void setName(String comment) {
        // Null is stored as empty, so getName and getComment never return null.
        this.name = Strings.nullToEmpty(comment);
    }

    public abstract BaseMetrics toProtoNode();

    /**
     * The name is stored as comments, visitCount as containingDocumentCount, totalCount as count
     * and ratio as globalProbability; loadFrom reverses this mapping.
     */
    protected final void copyTo(BaseMetrics v) {
        v.comments = this.name;
        v.containingDocumentCount = this.visitCount;
        v.count = this.totalCount;
        v.globalProbability = this.ratio;
    }

    public void loadFrom(BaseMetrics v) {
        this.name = Strings.nullToEmpty(v.comments);
        this.visitCount = v.containingDocumentCount;
        this.totalCount = v.count;
        this.ratio = v.globalProbability;
    }

    /**
     * A DocumentNode becomes a FieldNode filled by copyFrom. A TypedSummary becomes a ValueNode
     * whose class NodeFactory picks from the stored type string, and this cast requires the parent
     * to be a FieldNode. Any other record throws NotImplementedException.
     */
    public static CommentedNode createNode(CommentedNode parent, BaseMetrics v) {
        CommentedNode result;
        if (v instanceof DocumentNode) {
                DocumentNode document = (DocumentNode) v;
                result = new FieldNode(parent, document.name).copyFrom(document);
        }
        else if (v instanceof TypedSummary) {
                ValueNode node = NodeFactory.create((FieldNode)parent, FieldType.fromString(((TypedSummary) v).type));
                node.loadFrom(v);
                result = node;
        }
        else {
            throw new NotImplementedException("Not implemented.");
        }

        return result;
    }

}
