package app.explorer.tree;

import app.utils.connman.ConnectionManager2;
import t3.utils.gui.icons.IconKey;

/**
 * A tree node to control display of MongoDB connections (the MongoDB counterpart of
 * {@link SqlConnectionNode}).
 */
public class MongoConnectionNode extends ConnectionListNode implements Visitable {

    public MongoConnectionNode(ConnectionRoot parent) {
        // Connections are listed from the ConnectionManager2 singleton.
        super(parent, ConnectionManager2.getInstance());
    }

    @Override
    public String getName() {
        // E.g. "My connections (3)"; folders are not counted.
        return (isInMyResources() ? "My" : "Shared") + " connections (" + countActiveConnections() + ")";
    }

    @Override
    public IconKey getIcon() {
        return IconKey.FolderConnections;
    }

    @Override
    public boolean acceptsChild(TreeNode child) {
        // Only shared connection nodes may be placed below this node.
        return child instanceof SharedConnectionNode;
    }

    @Override
    public void accept(NodeVisitor visitor) {
        visitor.visit(this);
    }
}
