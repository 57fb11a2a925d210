/*
 * Completion callback for a view rename. On error it shows the failure. On success it writes the
 * new name into both the view's info and its tree node, refreshes that node, and looks it up by
 * name. Unlike the collection rename, it fires no navigator event and does not refresh the
 * connection.
 */
package eldanex.mongodb.app;

import app.eldanex.gui.AppWindow;
import app.utils.connman.Connection2;
import app.utils.indextree.DatabaseNode;
import app.utils.indextree.ViewNode;
import t3.utils.y.async.BaseTask;

class RenameViewCallback extends BaseTask {
    final ViewNode node;
    final String name;
    final AppWindow panel;
    final Connection2 connection;
    final DatabaseNode treeNode;

    RenameViewCallback(ViewNode node, String name, AppWindow panel, Connection2 connection, DatabaseNode treeNode) {
        this.node = node;
        this.name = name;
        this.panel = panel;
        this.connection = connection;
        this.treeNode = treeNode;
    }

    @Override
    public void run() {
        if (hasError()) {
            panel.showCollectionFailure(getError());
        } else {
            // Both the info's name field and the node's own name are set, so each holds the new
            // name.
            node.getInfo().name = name;
            node.updateName(name);
            panel.refreshNode(connection, treeNode, node, name);
            panel.findChildByName(node, name);
        }
    }
}
