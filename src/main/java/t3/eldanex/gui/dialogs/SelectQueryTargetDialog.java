/*
 * A dialog that lets the user pick a target in the connection tree for a query, script,
 * aggregation or SQL query. `AbstractTargetDialog` dispatches the confirm action to one `execute`
 * method per mode. Each method turns the selected node into a `CollectionInfo` held as `result`
 * and closes with OK, or returns early and leaves the dialog open. `onInvalidSelection` explains,
 * per mode, which nodes are accepted. `QueryTargetSelector` reads `getResult()` only after
 * `open()` returns OK.
 */
package t3.eldanex.gui.dialogs;

import java.util.List;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;

import app.resource.ResourceType;
import app.utils.ItemKind;
import app.utils.indextree.CollectionItem;
import app.utils.indextree.CollectionTreeNode;
import app.utils.indextree.CollectionNode;
import app.utils.indextree.ServerNode;
import t3.utils.indextree.FolderItem;
import app.utils.indextree.ItemNode;
import app.utils.indextree.SelectableItem;
import app.utils.indextree.StyledLabelNode;
import t3.utils.indextree.TextNode;
import app.utils.indextree.ViewNode;
import t3.utils.indextree.EditorItem;
import t3.utils.indextree.nodes.FolderNode;
import app.utils.connman.Connection2;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.eldanex.gui.bookmarks.Bookmark;
import t3.eldanex.gui.intellishell.ScriptBookmark;
import t3.eldanex.gui.schema.CollectionInfo;

public class SelectQueryTargetDialog extends AbstractTargetDialog {
    ItemKind typeName;
    private CollectionInfo result;

    public SelectQueryTargetDialog(Shell parent, ResourceType targetType,
                                   Bookmark connection, CollectionInfo target) {
        super(parent, "SelectQueryTargetDialog_", true, targetType, connection, target);
        // `typeName` feeds the shell title and every error message, so scripts read differently
        // from other bookmarks.
        typeName = (targetType == ResourceType.SCRIPT) ?
                ScriptBookmark.getTypeLabel() :
                Bookmark.getTypeLabel();

        setDialogSize(650, 463);
        // Starting at -1, which differs from OK, makes `open()` report OK only after an `execute`
        // method sets `Window.OK` on the way out.
        setReturnCode(-1);
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);

        newShell.setText(String.format("Select target for %s", typeName));
    }

    @Override
    protected String getConfirmButtonLabel() {
        return "&Select";
    }

    @Override
    protected void onInvalidSelection() {
        // The message lists the node kinds each mode accepts: SQL takes a database, collection or
        // view, and a script also takes a server. Modes not listed here show no message.
        if (mode == ResourceType.SQL_QUERY) {
            MessageDialogs.showError(
                    getShell(), String.format("Error selecting target for %s", typeName),
                    String.format("The selected target cannot be applied to this %s. Please select a database, collection, or view in the connection tree and try again.", typeName));
        } else if (mode == ResourceType.SCRIPT) {
            MessageDialogs.showError(
                    getShell(), String.format("Error opening %s", typeName),
                    String.format("The selected target cannot be applied to this %s. Please select a server, database, collection, or view in the connection tree and try again.", typeName));
        } else if (mode == ResourceType.QUERY || mode == ResourceType.AGGREGATION) {
            MessageDialogs.showError(
                    getShell(), String.format("Error opening %s", typeName),
                    String.format("The selected target cannot be applied to this %s. Please select a collection or view in the connection tree and try again.", typeName));
        }
    }

    @Override
    protected void executeQuery() {
        // Collections and views yield connection, database and collection name. Any other node
        // closes the dialog with OK without assigning `result`.
        SelectableItem selectedNode = getSelectedNode();
        if (selectedNode instanceof CollectionTreeNode) {
            CollectionTreeNode ci = (CollectionTreeNode) selectedNode;

            // A restricted collection or view returns without closing, so the dialog stays open
            // for another choice.
            if (ci.isRestricted()) {
                return;
            }

            result = new CollectionInfo(ci.getConnection().getConnectionId(), ci.getDatabaseName(), ci.getName());
        } else {
            SelectableItem node2 = getSelectedNode();
            if (node2 instanceof ViewNode) {
                ViewNode ci = (ViewNode) node2;

                if (ci.isRestricted()) {
                    return;
                }

                result = new CollectionInfo(ci.getConnection().getConnectionId(), ci.getDatabaseName(), ci.getName());
            }
        }
        // The return code must be set before `close()`, since `open()` hands this value back to
        // the caller.
        setReturnCode(Window.OK);
        close();
    }

    @Override
    protected void executeScript() {
        // A script only needs a connection and an optional database, so almost any node is
        // accepted. The collection name in the result is always null.
        Connection2 connection = getSelectedNode().getConnection();
        String database = null;

        if (getSelectedNode() instanceof CollectionTreeNode) {
            database = ((CollectionTreeNode) getSelectedNode()).getDatabaseName();
        } else if (getSelectedNode() instanceof ViewNode) {
            database = ((ViewNode) getSelectedNode()).getDatabaseName();
        } else if (getSelectedNode() instanceof app.utils.indextree.DatabaseNode) {
            database = getSelectedNode().getName();
        } else if (getSelectedNode() instanceof ServerNode) {
            ServerNode db = (ServerNode) getSelectedNode();
            // For a server node, a database named "test" is preferred; otherwise the first entry
            // of `getCollections()` is used. With no entries the database stays null.
            if (db.findCollection("test") != null) {
                database = "test";
            } else {
                List<app.utils.indextree.DatabaseNode> colls = db.getCollections();
                if (!colls.isEmpty()) {
                    database = colls.get(0).getName();
                }
            }
        } else if (getSelectedNode() instanceof FolderItem) {
            // A folder item's grandparent is cast to ServerNode, which assumes folders sit two
            // levels below a database.
            ServerNode db = (ServerNode) getSelectedNode().getParent().getParent();
            if (db.findCollection("test") != null) {
                database = "test";
            } else {
                List<app.utils.indextree.DatabaseNode> colls = db.getCollections();
                if (!colls.isEmpty()) {
                    database = colls.get(0).getName();
                }
            }
        } else if (getSelectedNode() instanceof FolderNode) {
            FolderNode ci = (FolderNode) getSelectedNode();
            database = ci.getDatabaseName();
        } else {
            SelectableItem node1 = getSelectedNode();
            // For an `ItemNode`, the database name is taken from its `getCollection()`. A node
            // without one leaves the database null, and unmatched node kinds do too.
            if (node1 instanceof ItemNode) {
                ItemNode itemNode = (ItemNode) node1;
                if (itemNode.getCollection() != null) {
                    database = itemNode.getCollection().getName();
                }
            } else if (getSelectedNode() instanceof StyledLabelNode) {
                StyledLabelNode lbl = (StyledLabelNode) getSelectedNode();
                database = lbl.getDatabaseName();
            } else if (getSelectedNode() instanceof TextNode) {
                TextNode txt = (TextNode) getSelectedNode();
                database = txt.getDatabaseName();
            } else if (getSelectedNode() instanceof EditorItem) {
                EditorItem editorItem = (EditorItem) getSelectedNode();
                database = editorItem.getDatabaseName();
            } else if (getSelectedNode() instanceof CollectionNode) {
                CollectionNode collectionNode = (CollectionNode) getSelectedNode();
                database = collectionNode.getDatabaseName();
            }
        }

        // The result is built even when no database was found, giving a connection-only target.
        result = new CollectionInfo(connection.getConnectionId(), database, null);
        setReturnCode(Window.OK);
        close();
    }

    @Override
    protected void executeAggregation() {
        // The cast assumes the base dialog only confirms aggregations on `CollectionItem` nodes. A
        // restricted item keeps the dialog open.
        CollectionItem ci = (CollectionItem) getSelectedNode();

        if (ci.isRestricted()) {
            return;
        }

        result = new CollectionInfo(ci.getConnection().getConnectionId(), ci.getDatabaseName(), ci.getName());
        setReturnCode(Window.OK);
        close();
    }

    @Override
    protected void executeSqlQuery() {
        // Collections and views give a full target, while folders and databases give a
        // database-level target with a null collection.
        if (getSelectedNode() instanceof CollectionTreeNode || getSelectedNode() instanceof ViewNode) {
            CollectionItem ci = (CollectionItem) getSelectedNode();

            if (ci.isRestricted()) {
                return;
            }

            result = new CollectionInfo(ci.getConnection().getConnectionId(), ci.getDatabaseName(), ci.getName());
        } else if (getSelectedNode() instanceof FolderNode) {
            FolderNode fieldNode = (FolderNode) getSelectedNode();
            result = new CollectionInfo(fieldNode.getConnection().getConnectionId(),
                    fieldNode.getDatabaseName(), null);
        } else if (getSelectedNode() instanceof app.utils.indextree.DatabaseNode) {
            app.utils.indextree.DatabaseNode node = (app.utils.indextree.DatabaseNode) getSelectedNode();
            result = new CollectionInfo(node.getConnection().getConnectionId(), node.getName(), null);
        } else {
            // Any other node keeps the dialog open and sets no result.
            return;
        }

        setReturnCode(Window.OK);
        close();
    }

    public CollectionInfo getResult() {
        return result;
    }
}
