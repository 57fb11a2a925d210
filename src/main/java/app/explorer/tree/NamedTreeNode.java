package app.explorer.tree;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A top-level tree node with a name of its own and a list of child nodes.
 */
public abstract class NamedTreeNode extends TreeNode {

    protected final List<TreeNode> children = new ArrayList<>();
    private String name;

    protected NamedTreeNode(final String name) {
        // No parent: this node is always a root.
        super(null);
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    @Override
    public Collection getChildNodes() {
        // Returns a copy so callers iterate without the lock. Code that changes the children must
        // lock the same list.
        synchronized (children) {
            return new ArrayList<>(children);
        }
    }

    @Override
    public boolean hasChildren() {
        synchronized (children) {
            return !children.isEmpty();
        }
    }

    @Override
    public boolean isFolder() {
        return true;
    }
}
