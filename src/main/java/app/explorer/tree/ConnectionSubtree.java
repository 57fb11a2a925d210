package app.explorer.tree;

/**
 * The part of a resource root that holds one kind of resource (connections, tasks, queries ...).
 */
public abstract class ConnectionSubtree extends TreeNode {

    protected ConnectionSubtree(final TreeNode parent) {
        super(parent);
    }

    /** Whether the node may be placed (dropped) below this part. */
    public abstract boolean acceptsChild(TreeNode node);

    @Override
    public boolean hasChildren() {
        return !getChildNodes().isEmpty();
    }

    @Override
    public boolean isFolder() {
        return true;
    }
}
