package t3.utils.operations;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.StyledString;

/**
 * One row of the operations tree: an operation, a line of its description, or an operation read
 * from the server. The node keeps whether the user left it expanded, so a refresh reopens it.
 */
public class OperationNode {

    /**
     * Null for a root row.
     */
    private final OperationNode parent;
    private final Object data;
    private final List<OperationNode> children = new ArrayList<>();
    /**
     * Changeable because an operation's label changes with its progress and messages.
     */
    private StyledString text;
    /**
     * Kept across refreshes because the tree reuses its nodes, so expanded rows reopen.
     */
    private boolean expanded;

    public OperationNode(OperationNode parent, Object data, StyledString text) {
        this.parent = parent;
        this.data = data;
        this.text = text;
    }

    public StyledString getStyledText() {
        return text;
    }

    public void setStyledText(StyledString text) {
        this.text = text;
    }

    /**
     * What the row stands for: an {@link Operation}, a server operation document or null.
     */
    public Object getData() {
        return data;
    }

    public Object[] getChildren() {
        // A new array on each call; changing it leaves the node's children alone.
        return children.toArray();
    }

    public OperationNode getParent() {
        return parent;
    }

    public boolean hasChildren() {
        return !children.isEmpty();
    }

    public void addChild(OperationNode child) {
        children.add(child);
    }

    public void clearChildren() {
        children.clear();
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
