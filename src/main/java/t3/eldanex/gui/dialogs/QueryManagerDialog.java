package t3.eldanex.gui.dialogs;

import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.explorer.tree.SavedQueryNode;
import t3.eldanex.gui.bookmarks.Bookmark;
import t3.eldanex.gui.bookmarks.ItemManager;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconManager;

/**
 * The query manager: the user's saved queries in their folders. From its toolbar a saved query is
 * opened on a target picked for it, edited (name and folder), moved to another folder or deleted.
 */
public class QueryManagerDialog extends Dialog {
    QueryManagerTree selector;
    QueryManagerTree bookmarkPanel;
    ToolBar menuTarget;
    Control uiControl;
    private ToolItem openItem;
    /** The details of the selected node, beside the tree. */
    FolderDetails details;

    public QueryManagerDialog(Shell shell) {
        super(shell);
        setShellStyle(getShellStyle() | SWT.RESIZE);
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText("Query Manager");
        newShell.setSize(900, 560);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        area.setLayout(new GridLayout(1, false));

        menuTarget = new ToolBar(area, SWT.FLAT | SWT.RIGHT);
        menuTarget.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        openItem = new ToolItem(menuTarget, SWT.DROP_DOWN);
        openItem.setText("Open");
        openItem.setImage(IconManager.getIcon(IconKey.Open));
        openItem.addSelectionListener(new ToolbarSelectionAdapter(this));
        ToolItem editItem = new ToolItem(menuTarget, SWT.PUSH);
        editItem.setText("Edit");
        editItem.addSelectionListener(new EditBookmarkListener(this));
        ToolItem moveItem = new ToolItem(menuTarget, SWT.PUSH);
        moveItem.setText("Move to folder");
        moveItem.addSelectionListener(new SelectTargetListener(this));
        ToolItem deleteItem = new ToolItem(menuTarget, SWT.PUSH);
        deleteItem.setText("Delete");
        deleteItem.addListener(SWT.Selection, e -> deleteSelected());

        org.eclipse.swt.custom.SashForm split = new org.eclipse.swt.custom.SashForm(area, SWT.HORIZONTAL);
        split.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        selector = new QueryManagerTree(split, this::openSelected);
        bookmarkPanel = selector;
        uiControl = selector;
        details = new FolderDetails(split);
        details.init();
        split.setWeights(new int[] {3, 2});
        selector.treeViewer.addSelectionChangedListener(e -> showDetails(selector.getSelectedNode()));
        return area;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CLOSE_LABEL, true);
    }

    /**
     * Shows the selected node's details beside the tree: a shared folder's header and members, a
     * resource's dates and state, for a saved query the place that keeps it and the query panel.
     */
    void showDetails(app.explorer.tree.TreeNode node) {
        if (node == null) {
            details.showMessage(null);
            return;
        }
        if (node instanceof app.explorer.tree.ResourceKey key) {
            details.showItem(key);
        } else if (node instanceof app.explorer.tree.ConnectionRoot root) {
            details.updateFolder(root);
        } else if (node.getRoot() instanceof app.explorer.tree.ConnectionRoot root) {
            // a saved query or folder: the place that keeps it
            details.updateFolder(root);
        }
        details.setTopResource(node);
    }

    /** Opens the selected saved query, as the toolbar's Open does. */
    void openSelected() {
        openItem.notifyListeners(SWT.Selection, new Event());
    }

    /** Deletes the selected saved queries and folders after asking. */
    void deleteSelected() {
        List<SavedQueryNode> items = selector.getSelectedBookmarks();
        if (items.isEmpty() || !MessageDialogs.confirm(getShell(), "Delete",
                String.format("Delete %d selected item(s)?", items.size()))) {
            return;
        }
        List<Bookmark> bookmarks = items.stream().map(SavedQueryNode::getBookmark).toList();
        ItemManager.removeAll(bookmarks);
        selector.refresh();
    }
}
