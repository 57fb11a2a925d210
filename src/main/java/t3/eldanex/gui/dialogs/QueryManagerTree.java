package t3.eldanex.gui.dialogs;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

import app.explorer.tree.SavedQueryNode;
import app.explorer.tree.TreeNode;
import t3.eldanex.gui.bookmarks.Bookmark;
import t3.utils.bookmark.ui.BookmarkEditResult;
import t3.utils.bookmark.ui.BookmarkSource;
import t3.utils.bookmark.ui.QueryContext;

/**
 * The query manager's tree of saved queries and folders, with a drop-down that narrows it to one
 * folder. A double-click runs the open action given by the owner.
 */
public class QueryManagerTree extends Composite {
    Combo filterCombo;
    BookmarkTable bookmarkTree;
    TreeViewer treeViewer;
    private final Runnable openAction;

    public QueryManagerTree(Composite parent, Runnable openAction) {
        super(parent, SWT.NONE);
        this.openAction = openAction;
        setLayout(new GridLayout(1, false));
        setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        filterCombo = new Combo(this, SWT.READ_ONLY);
        filterCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        filterCombo.addSelectionListener(new BookmarkFilterListener(this));

        treeViewer = new TreeViewer(this, SWT.BORDER | SWT.MULTI | SWT.FULL_SELECTION);
        treeViewer.getTree().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        treeViewer.setContentProvider(new ITreeContentProvider() {
            @Override
            public Object[] getElements(Object input) {
                return ((List<?>) input).toArray();
            }

            @Override
            public Object[] getChildren(Object parent) {
                return ((TreeNode) parent).getChildNodes().toArray();
            }

            @Override
            public Object getParent(Object element) {
                return ((TreeNode) element).getParent();
            }

            @Override
            public boolean hasChildren(Object element) {
                return ((TreeNode) element).hasChildren();
            }
        });
        treeViewer.setLabelProvider(new BookmarkLabelProvider(this));
        treeViewer.setAutoExpandLevel(3);
        treeViewer.getTree().addMouseListener(new OpenDoubleClickListener(this));
        bookmarkTree = new BookmarkTable(treeViewer);
        fillFilter();
    }

    private void fillFilter() {
        int index = Math.max(filterCombo.getSelectionIndex(), 0);
        filterCombo.removeAll();
        filterCombo.add("All folders");
        for (TreeNode folder : bookmarkTree.getVisibleItems()) {
            filterCombo.add(folder.getName());
        }
        filterCombo.select(index < filterCombo.getItemCount() ? index : 0);
    }

    /** Runs the owner's open action on the selection. */
    public void open() {
        openAction.run();
    }

    /** Reads the saved queries again. */
    public void refresh() {
        bookmarkTree.refresh();
        fillFilter();
    }

    /**
     * @return The first selected node, or {@code null}
     */
    public TreeNode getSelectedNode() {
        Object first = treeViewer.getStructuredSelection().getFirstElement();
        return first instanceof TreeNode ? (TreeNode) first : null;
    }

    public void selectNode(TreeNode node) {
        treeViewer.setSelection(node == null ? StructuredSelection.EMPTY : new StructuredSelection(node), true);
    }

    /** Selects the saved query or folder with the ID, after reading the tree again. */
    public void selectById(UUID id) {
        refresh();
        TreeNode node = find(bookmarkTree.getRoot(), id);
        if (node != null) {
            selectNode(node);
            treeViewer.setExpandedState(node, true);
        }
    }

    private static TreeNode find(TreeNode node, UUID id) {
        if (node instanceof SavedQueryNode item && id.equals(item.getBookmark().getId())) {
            return node;
        }
        for (Object child : node.getChildNodes()) {
            TreeNode found = find((TreeNode) child, id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * @return The selected saved queries and folders
     */
    public List<SavedQueryNode> getSelectedBookmarks() {
        List<SavedQueryNode> items = new ArrayList<>();
        for (Object o : treeViewer.getStructuredSelection().toList()) {
            if (o instanceof SavedQueryNode item) {
                items.add(item);
            }
        }
        return items;
    }

    /**
     * @return The selected saved queries, folders left out
     */
    public List<SavedQueryNode> getSelectedItems() {
        return getSelectedBookmarks().stream().filter(item -> !item.isFolder()).toList();
    }

    /**
     * Edits the saved query or folder (its name and folder) and stores it.
     *
     * @return Completed with the outcome of the edit
     */
    public CompletableFuture<BookmarkEditResult> getBookmarkId(SavedQueryNode item) {
        Bookmark bookmark = item.getBookmark();
        boolean saved = SaveQueryDialog.showDialog(getShell(), bookmark, true, BookmarkSource.QUERIES_QUICK_EDIT_BUTTON,
                QueryContext.BOOKMARK_MANAGER, (b, s) -> { }, null, false);
        refresh();
        if (saved) {
            selectById(bookmark.getId());
        }
        return CompletableFuture.completedFuture(saved ? BookmarkEditResult.BOOKMARK_SAVED : BookmarkEditResult.BOOKMARK_NOT_SAVED);
    }
}
