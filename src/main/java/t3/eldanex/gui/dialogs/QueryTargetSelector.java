/*
 * Manages the target collection a query or script runs against, behind a `TargetSourceChooser`.
 * The chooser calls back into this class for the label, the choose action and imports. Every path
 * that changes the target goes through `setTarget`, which also updates the chooser's action and
 * description. Changing the target type clears the target. `getTarget` never returns null, because
 * the field starts as an empty `CollectionInfo` and `setTarget` replaces null with a new empty
 * one.
 */
package t3.eldanex.gui.dialogs;

import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import app.eldanex.gui.ChangeSourceAction;
import app.eldanex.gui.SourceChooser;
import app.resource.ConnectionModel;
import app.resource.ResourceType;
import app.utils.connman.Connection2;
import app.utils.connman.ConnectionManager;
import app.utils.indextree.CollectionTreeNode;
import app.utils.indextree.SelectableItem;
import t3.eldanex.gui.bookmarks.Bookmark;
import t3.eldanex.gui.schema.CollectionInfo;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.swt.UiThread;

/**
 * Utility class that hosts the logic of selecting a target collection for a query or script.
 */
public class QueryTargetSelector {
    private final SourceChooser host;
    /**
     * An empty `CollectionInfo` with a null connection id means that no target is chosen.
     * `getTargetLabel` and `setTarget` both test that id.
     */
    private CollectionInfo target = new CollectionInfo(null, null, null);

    private ResourceType targetType;
    private Bookmark connection;
    private MenuItem removeItem;

    public QueryTargetSelector(Composite parent, Bookmark connection) {
        // `host` must be assigned before `setTargetType`, because that call reaches `setTarget`,
        // which calls `host`. The constructor then stores `connection` for later dialogs.
        host = new TargetSourceChooser(this,parent, ChangeSourceAction.SELECT_TARGET,
                this::getTargetLabel, this::chooseTarget, null, null, null,
                this::onImportSelected, false, false, true);

        setTargetType(ResourceType.QUERY);
        this.connection = connection;
    }

    /**
     * Set the type of the item whose target is selected and clear the current target.
     * @param targetType The type of the query or script.
     */
    public void setTargetType(ResourceType targetType) {
        this.targetType = targetType;
        // `removeItem` exists only after `addRemoveItem` has built the menu, so relabelling is
        // guarded here. The label must follow the type so a script shows "Remove script target".
        if (UiThread.isAlive(removeItem)) {
            removeItem.setText(targetType == ResourceType.SCRIPT ? "Remove script target" : "Remove query target");
        }

        setTarget(null);
    }

    /**
     * Builds the menu entry that clears the target. Its text depends on `targetType` at creation,
     * and `setTargetType` keeps it in step afterwards.
     */
    protected void addRemoveItem(Menu menu) {
        removeItem = new MenuItem(menu, SWT.NONE);
        removeItem.setText(targetType == ResourceType.SCRIPT ? "Remove script target" : "Remove query target");
        removeItem.addSelectionListener(
            SelectionListener.widgetSelectedAdapter(e -> setTarget(null))
        );
    }

    /** Get the label for the target */
    private StyledString getTargetLabel() {
        // The label builds up one part per known level. For example, connection "Local", database
        // "shop" and collection "orders" give "Local > shop > orders". An id no longer found in
        // the registry gives "Connection not available > shop".
        if (target.getConnectionId() != null) {
            ConnectionModel connection = ConnectionManager.getInstance().getRegistry()
                    .findConnection(target.getConnectionId());

            StyledString targetLabel;
            if (connection == null) {
                targetLabel = new StyledString("Connection not available");
            } else {
                targetLabel = new StyledString(connection.getName());
            }

            if (target.getDatabaseName() != null) {
                targetLabel.append(" > ");
                targetLabel.append(target.getDatabaseName());

                if (target.getCollectionName() != null) {
                    targetLabel.append(" > ");
                    targetLabel.append(target.getCollectionName());
                }
            }

            return targetLabel;
        }

        return new StyledString("Select target collection");
    }

    /**
     * Choose a different target for the query.
     */
    private void chooseTarget() {
        SelectQueryTargetDialog dialog = new SelectQueryTargetDialog(host.getShell(), targetType, connection, target);
        // Any close other than OK, including the dialog's initial -1 return code, leaves the
        // current target unchanged.
        if (dialog.open() != IDialogConstants.OK_ID) {
            return;
        }

        setTarget(dialog.getResult());
    }

    private void onImportSelected(List<SelectableItem> items) {
        // Imports only from a single selected item. A multi-selection or an empty selection is
        // ignored silently, while a single non-collection item shows an error.
        if (items.size() != 1) {
            return;
        }

        SelectableItem item = items.get(0);
        if (!(item instanceof CollectionTreeNode)) {
            MessageDialogs.showError(host.getShell(), "Invalid Import Source", "Selected source must be a collection node");
            return;
        }

        CollectionTreeNode item1 = (CollectionTreeNode) item;
        Connection2 connection = item1.getConnection();
        String dbName = item1.getDatabaseName();
        String colName = item.getName();

        // The connection id here comes from the connection's server info.
        setTarget(new CollectionInfo(connection.getServerInfo().getId(), dbName, colName));
    }

    /**
     * Set the target to the specified collection. Updates the chooser's
     * action and target description.
     * @param target The collection information of the new target.
     */
    public void setTarget(CollectionInfo target) {
        // A target without a connection id counts as no target, even if it names a database or
        // collection. It is replaced by an empty one and the action reverts to selecting.
        if (target != null && target.getConnectionId() != null) {
            this.target = target;
            host.setAction(ChangeSourceAction.CHANGE_TARGET);
        } else {
            this.target = new CollectionInfo();
            host.setAction(ChangeSourceAction.SELECT_TARGET);
        }

        host.setTargetDescription(this.target.getDescriptor());
    }

    /** Get the selected target collection */
    public CollectionInfo getTarget() {
        return target;
    }
}
