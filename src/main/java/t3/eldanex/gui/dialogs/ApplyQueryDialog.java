package t3.eldanex.gui.dialogs;

import org.eclipse.swt.widgets.Shell;

import app.utils.indextree.DatabaseNode;
import app.utils.indextree.CollectionItem;
import app.utils.indextree.CollectionTreeNode;
import app.utils.indextree.SelectableItem;
import app.utils.indextree.ViewNode;
import t3.eldanex.gui.bookmarks.Bookmark;
import t3.eldanex.gui.intellishell.ScriptBookmark;
import t3.utils.bookmark.ui.QueryContext;
import t3.utils.gui.dialogs.MessageDialogs;

/**
 * Applies a saved query, aggregation, script or SQL query: the user picks its target in the
 * connection tree and it opens there. {@link #open()} returns the ordinal of the
 * {@link QueryContext} it was applied in, or -1 when the dialog was closed without applying it.
 */
public class ApplyQueryDialog extends AbstractTargetDialog {

    public ApplyQueryDialog(Shell shell, Bookmark bookmark) {
        super(shell, "FieldTreeModel_", true, bookmark.getResourceType(), bookmark, bookmark.getCollectionInfo());
        setDialogSize(650, 463);
        setReturnCode(-1);
    }

    private String typeLabel() {
        return mode == app.resource.ResourceType.SCRIPT ? ScriptBookmark.getTypeLabel().toString()
                : Bookmark.getTypeLabel().toString();
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(String.format("Open %s", target.getName()));
    }

    @Override
    protected String getConfirmButtonLabel() {
        return "&Open";
    }

    @Override
    protected void onInvalidSelection() {
        MessageDialogs.showError(getShell(), String.format("Error opening %s", typeLabel()),
                String.format("The selected target cannot be applied to this %s. Please select another node in the connection tree and try again.", typeLabel()));
    }

    @Override
    protected void executeQuery() {
        applyOnCollection(QueryContext.MY_RESOURCES);
    }

    @Override
    protected void executeAggregation() {
        applyOnCollection(QueryContext.MY_RESOURCES);
    }

    @Override
    protected void executeScript() {
        SelectableItem node = getSelectedNode();
        apply(node, databaseOf(node), null, QueryContext.MY_RESOURCES);
    }

    @Override
    protected void executeSqlQuery() {
        SelectableItem node = getSelectedNode();
        if (isRestricted(node)) {
            return;
        }
        apply(node, databaseOf(node), collectionOf(node), QueryContext.SQL_TAB);
    }

    /** Opens the entry on the selected collection or view; a restricted one leaves the dialog open. */
    private void applyOnCollection(QueryContext context) {
        SelectableItem node = getSelectedNode();
        if (isRestricted(node)) {
            return;
        }
        apply(node, databaseOf(node), collectionOf(node), context);
    }

    private void apply(SelectableItem node, String database, String collection, QueryContext context) {
        setReturnCode(context.ordinal());
        close();
        appWindow.openBookmark(target, node.getConnection(), database, collection);
    }

    private static boolean isRestricted(SelectableItem node) {
        return node instanceof CollectionTreeNode && ((CollectionTreeNode) node).isRestricted()
                || node instanceof ViewNode && ((ViewNode) node).isRestricted()
                || node instanceof CollectionItem && ((CollectionItem) node).isRestricted();
    }

    /** The collection or view that the node stands for, or null for other nodes. */
    private static String collectionOf(SelectableItem node) {
        if (node instanceof CollectionTreeNode || node instanceof ViewNode) {
            return node.getName();
        }
        return null;
    }

    /** The database that the node lies in, or null for connection nodes. */
    private static String databaseOf(SelectableItem node) {
        if (node instanceof DatabaseNode) {
            return node.getName();
        }
        if (node instanceof CollectionTreeNode) {
            return ((CollectionTreeNode) node).getDatabaseName();
        }
        if (node instanceof ViewNode) {
            return ((ViewNode) node).getDatabaseName();
        }
        if (node instanceof CollectionItem) {
            return ((CollectionItem) node).getDatabaseName();
        }
        return null;
    }
}
