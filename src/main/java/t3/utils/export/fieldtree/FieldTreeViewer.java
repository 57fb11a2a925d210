package t3.utils.export.fieldtree;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;

import com.mongodb.MongoNamespace;

import app.utils.indextree.DatabaseNode;
import app.utils.indextree.CollectionItem;
import app.utils.indextree.ServerNode;
import app.utils.indextree.SelectableItem;
import t3.utils.indextree.views.ViewInfo;
import t3.utils.swt.LayoutFactory;

/**
 * A toolbar bound to a tree viewer: its tool items and the tree's context menu act on the selected
 * tree item. Subclasses create the items and keep their enabled state in step with the selection;
 * the context menu is rebuilt each time it is shown.
 */
public abstract class FieldTreeViewer extends Composite {

    protected TreeViewer treeViewer;
    protected ToolBar toolBar;
    protected Menu contextMenu;

    protected ToolItem addCollectionItem;
    protected ToolItem renameCollectionItem;
    protected ToolItem removeCollectionItem;
    protected ToolItem addDatabaseItem;
    protected ToolItem removeDatabaseItem;
    protected ToolItem refreshItem;

    /** Items added through this toolbar, which it may rename or remove again. */
    protected final Set<SelectableItem> editableCollections = new HashSet<>();
    protected final Set<SelectableItem> removableDatabases = new HashSet<>();

    protected FieldTreeViewer(Composite parent) {
        super(parent, SWT.NONE);
        setLayout(LayoutFactory.fillDefaults().create());
    }

    public void setTreeViewer(TreeViewer treeViewer) {
        this.treeViewer = treeViewer;
    }

    /**
     * Creates the tool items and the tree's context menu; the tree viewer must be set first.
     */
    public void initialize() {
        createToolItems();
        contextMenu = new Menu(treeViewer.getTree());
        contextMenu.addMenuListener(new MenuShownListener(this));
        treeViewer.getTree().setMenu(contextMenu);
        updateEnabledState();
    }

    protected abstract void createToolItems();

    protected abstract void createMenuItems();

    public abstract void updateEnabledState();

    /** Rebuilds the context menu for the current selection. */
    void refreshMenu() {
        createMenuItems();
    }

    /**
     * @return the first selected tree element when it is a navigator item, else null
     */
    public SelectableItem getSelectedItem() {
        if (treeViewer == null) {
            return null;
        }
        Object first = treeViewer.getStructuredSelection().getFirstElement();
        return first instanceof SelectableItem ? (SelectableItem) first : null;
    }

    /** The elements whose nodes are expanded now. */
    Object[] collectEntries() {
        return treeViewer.getExpandedElements();
    }

    /** Reloads the tree and expands the given elements again. */
    void applyEntries(Object[] expanded) {
        treeViewer.refresh();
        treeViewer.setExpandedElements(expanded);
    }

    void updateView() {
        updateEnabledState();
        layout(true, true);
    }

    /** Opens or closes the selected node. */
    void runTreeAction() {
        SelectableItem item = getSelectedItem();
        if (item != null) {
            treeViewer.setExpandedState(item, !treeViewer.getExpandedState(item));
        }
    }

    /** Reloads the tree, keeping what is expanded. */
    public void refresh() {
        applyEntries(collectEntries());
        updateView();
    }

    /** Asks for a name; null when cancelled or left empty. */
    private String askName(String title, String initial) {
        InputDialog dialog = new InputDialog(getShell(), title, "Name:", initial,
                text -> text == null || text.isBlank() ? "Enter a name" : null);
        return dialog.open() == Window.OK ? dialog.getValue().trim() : null;
    }

    /** The database of the selected database or view node, or null. */
    private DatabaseNode selectedDatabase() {
        SelectableItem item = getSelectedItem();
        if (item instanceof ViewInfo) {
            return ((ViewInfo) item).getParentInfo();
        }
        return item instanceof DatabaseNode ? (DatabaseNode) item : null;
    }

    /** Lists the database's children again and shows them. */
    private void reload(DatabaseNode database) {
        database.invalidate();
        treeViewer.refresh(database);
        treeViewer.setExpandedState(database, true);
    }

    /** Creates a collection in the selected database; it may be renamed or removed here again. */
    public void addCollection() {
        DatabaseNode database = selectedDatabase();
        String name = database == null ? null : askName("Add new collection", "");
        if (name == null) {
            return;
        }
        database.getConnection().getDatabase(database.getDatabaseName()).createCollection(name);
        reload(database);
        SelectableItem added = database.findChild(name);
        if (added != null) {
            editableCollections.add(added);
            treeViewer.setSelection(new StructuredSelection(added), true);
        }
        updateEnabledState();
    }

    /** Renames the selected collection (one added through this toolbar). */
    public void renameCollection() {
        SelectableItem item = getSelectedItem();
        if (!(item instanceof CollectionItem) || !editableCollections.contains(item)) {
            return;
        }
        CollectionItem collection = (CollectionItem) item;
        String name = askName("Rename collection", collection.getName());
        if (name == null || name.equals(collection.getName())) {
            return;
        }
        DatabaseNode database = collection.getDatabase();
        database.getConnection().getDatabase(database.getDatabaseName()).getCollection(collection.getName())
                .renameCollection(new MongoNamespace(database.getDatabaseName(), name));
        editableCollections.remove(item);
        reload(database);
        SelectableItem renamed = database.findChild(name);
        if (renamed != null) {
            editableCollections.add(renamed);
            treeViewer.setSelection(new StructuredSelection(renamed), true);
        }
        updateEnabledState();
    }

    /** Removes the selected collection (one added through this toolbar). */
    public void handleSelection() {
        SelectableItem item = getSelectedItem();
        if (!(item instanceof CollectionItem) || !editableCollections.contains(item)
                || !MessageDialog.openConfirm(getShell(), "Remove collection",
                        "Remove the collection " + item.getName() + "?")) {
            return;
        }
        DatabaseNode database = ((CollectionItem) item).getDatabase();
        database.getConnection().getDatabase(database.getDatabaseName()).getCollection(item.getName()).drop();
        editableCollections.remove(item);
        reload(database);
        updateEnabledState();
    }

    /** Lists a new database under the selected connection; it exists once a collection is added. */
    public void addDatabase() {
        SelectableItem item = getSelectedItem();
        String name = item instanceof ServerNode ? askName("Add new database", "") : null;
        if (name == null) {
            return;
        }
        DatabaseNode added = ((ServerNode) item).addDatabase(name);
        removableDatabases.add(added);
        treeViewer.refresh(item);
        treeViewer.setSelection(new StructuredSelection(added), true);
        updateEnabledState();
    }

    /** Drops the selected database (one added through this toolbar). */
    public void removeDatabase() {
        SelectableItem item = getSelectedItem();
        if (!removableDatabases.contains(item) || !MessageDialog.openConfirm(getShell(), "Remove database",
                "Remove the database " + item.getName() + "?")) {
            return;
        }
        DatabaseNode database = (DatabaseNode) item;
        database.getConnection().getDatabase(database.getDatabaseName()).drop();
        removableDatabases.remove(item);
        ServerNode server = database.getDatabase();
        server.invalidate();
        treeViewer.refresh(server);
        updateEnabledState();
    }
}
