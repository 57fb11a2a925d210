package t3.utils.export.fieldtree;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.utils.indextree.SelectableItem;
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
}
