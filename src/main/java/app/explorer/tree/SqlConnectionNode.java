/*
 * Lists SQL connections using the SqlConnectionManager singleton as its finder. The title reads
 * "My" or "Shared" with a count of non-folder entries, and only FolderNode children are accepted.
 */
package app.explorer.tree;

import app.utils.connman.SqlConnectionManager;
import t3.utils.gui.icons.IconKey;

/**
 * A tree node to control display of SQL connections
 *
 */
public class SqlConnectionNode extends ConnectionListNode implements Visitable {

    public SqlConnectionNode(ConnectionRoot parent) {
        super(parent, SqlConnectionManager.getInstance());
    }

    @Override
    public String getName() {
        // For example "My SQL connections (3)". The count is recomputed on each call from
        // resourceNodes.
        return (isInMyResources() ? "My" : "Shared") + " SQL connections (" + countActiveConnections() + ")";
    }

    @Override
    public IconKey getIcon() {
        return IconKey.FolderSqlConnections;
    }

    @Override
    public boolean acceptsChild(TreeNode child) {
        return child instanceof FolderNode;
    }

    @Override
    public void accept(NodeVisitor visitor) {visitor.visit(this);}
}
