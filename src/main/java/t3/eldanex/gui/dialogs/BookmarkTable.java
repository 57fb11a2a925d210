package t3.eldanex.gui.dialogs;

import java.util.ArrayList;
import java.util.List;

import java.util.UUID;
import java.util.function.Consumer;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

import app.explorer.tree.SavedQueryNode;
import app.utils.gui.ColumnSorter;
import t3.eldanex.gui.bookmarks.Bookmark;
import t3.eldanex.gui.bookmarks.ItemManager;
import t3.resource.explorer.tree.BookmarkItem;
import t3.utils.bookmark.ui.QueryContext;

import app.explorer.tree.TreeNode;
import app.resource.ConnectionContext;

/**
 * The saved queries and their folders below the root of the user's own resources, as a tree
 * viewer shows them.
 */
public class BookmarkTable {
    private final app.explorer.tree.MyResourcesRoot root = new app.explorer.tree.MyResourcesRoot(ConnectionContext.BOOKMARK);
    private final TreeViewer viewer;

    private ColumnSorter sorter;
    private Tree tree;

    public BookmarkTable(TreeViewer viewer) {
        this.viewer = viewer;
        root.refresh();
        viewer.setInput(List.of(root));
    }

    /**
     * The saved queries of a query manager's tab: the user's saved entries of the context's kind in
     * their folders, narrowed by a search field, sorted by name.
     *
     * @param tableParent   where the tree goes
     * @param searchParent  where the search field goes
     * @param onNode        told the node a selection starts from
     * @param onSelection   told what is selected after each change
     * @param onDoubleClick told the entry that was double-clicked
     * @param onDefault     told when Return is pressed on the selection
     */
    public BookmarkTable(QueryContext context, Composite tableParent, Composite searchParent, Consumer<TreeNode> onNode,
            Consumer<SelectionState> onSelection, Consumer<Bookmark> onDoubleClick, Consumer<Void> onDefault) {
        Text search = new Text(searchParent, SWT.SEARCH | SWT.ICON_SEARCH | SWT.ICON_CANCEL);
        search.setMessage("Search " + QueryContext.getQueryType(context).getPluralName());
        search.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        this.viewer = new TreeViewer(tableParent, SWT.BORDER | SWT.MULTI | SWT.FULL_SELECTION);
        viewer.getTree().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        viewer.setContentProvider(new NodeContentProvider());
        viewer.setLabelProvider(new app.explorer.tree.ResourceLabelProvider());
        String kind = QueryContext.getQueryType(context).getDisplayName();
        viewer.addFilter(new ViewerFilter() {
            @Override
            public boolean select(Viewer v, Object parent, Object element) {
                if (!(element instanceof SavedQueryNode item)) {
                    return true;
                }
                Bookmark b = item.getBookmark();
                return b.isFolder() || b.getLabel().getDisplayName().equalsIgnoreCase(kind)
                        && (search.getText().isBlank() || b.matches(search.getText().trim()));
            }
        });
        search.addModifyListener(e -> refresh());
        sorter = new ColumnSorter(viewer);
        tree = new Tree(viewer);
        viewer.setAutoExpandLevel(3);
        root.refresh();
        viewer.setInput(List.of(root));
        viewer.addSelectionChangedListener(e -> {
            List<SavedQueryNode> selected = getSelectedNodes();
            if (!selected.isEmpty()) {
                onNode.accept(selected.get(0));
            }
            onSelection.accept(new SelectionState(selected));
        });
        viewer.addDoubleClickListener(e -> {
            List<SavedQueryNode> selected = getSelectedNodes();
            if (!selected.isEmpty()) {
                onDoubleClick.accept(selected.get(0).getBookmark());
            }
        });
        viewer.getTree().addListener(SWT.DefaultSelection, e -> onDefault.accept(null));
    }

    private List<SavedQueryNode> getSelectedNodes() {
        List<SavedQueryNode> selected = new ArrayList<>();
        for (Object o : viewer.getStructuredSelection().toList()) {
            if (o instanceof SavedQueryNode item) {
                selected.add(item);
            }
        }
        return selected;
    }

    /**
     * @return The selected saved entries and folders
     */
    public List<BookmarkItem> getSelectedItems() {
        return new ArrayList<>(getSelectedNodes());
    }

    public ColumnSorter getSorter() {
        return sorter;
    }

    /** The entries are shown in their folders. */
    public boolean isTreeMode() {
        return true;
    }

    public Tree getTree() {
        return tree;
    }

    /** Selects the entry with the id, after reading the entries again. */
    public void select(UUID id) {
        refresh();
        TreeNode node = find(root, id == null ? null : id.toString());
        if (node != null) {
            viewer.setSelection(new StructuredSelection(node), true);
        }
    }

    public void clearSelection() {
        viewer.setSelection(StructuredSelection.EMPTY);
    }

    private static TreeNode find(TreeNode node, String id) {
        if (id != null && node instanceof SavedQueryNode item && id.equals(item.getBookmark().getIdString())) {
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
     * The tree of a saved-query table, opened by folder ids.
     */
    public final class Tree {
        private final TreeViewer treeViewer;

        Tree(TreeViewer treeViewer) {
            this.treeViewer = treeViewer;
        }

        /**
         * Opens the folders with the given ids; the root folder's id opens the top of the tree.
         */
        public void expand(List<String> ids) {
            if (ids.contains(String.valueOf(ItemManager.getRootId()))) {
                treeViewer.setExpandedState(root, true);
                treeViewer.expandToLevel(root, 2);
            }
            for (String id : ids) {
                TreeNode node = find(root, id);
                if (node != null) {
                    treeViewer.setExpandedState(node, true);
                }
            }
        }
    }

    /** The nodes' own children. */
    private static final class NodeContentProvider implements ITreeContentProvider {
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
    }

    public TreeNode getRoot() {
        return root;
    }

    /**
     * @return The folders of the tree, depth first, in the order the tree shows them
     */
    public List<TreeNode> getVisibleItems() {
        List<TreeNode> folders = new ArrayList<>();
        collectFolders(root, folders);
        return folders;
    }

    private static void collectFolders(TreeNode node, List<TreeNode> folders) {
        for (Object child : node.getChildNodes()) {
            TreeNode c = (TreeNode) child;
            if (c.isFolder()) {
                folders.add(c);
            }
            collectFolders(c, folders);
        }
    }

    /** Reads the saved queries again and shows them, keeping the opened folders opened. */
    public void refresh() {
        Object[] expanded = viewer.getExpandedElements();
        root.refresh();
        viewer.refresh();
        List<String> paths = new ArrayList<>();
        for (Object o : expanded) {
            paths.add(path((TreeNode) o));
        }
        expand(root, paths);
    }

    private void expand(TreeNode node, List<String> paths) {
        if (paths.contains(path(node))) {
            viewer.setExpandedState(node, true);
        }
        for (Object child : node.getChildNodes()) {
            expand((TreeNode) child, paths);
        }
    }

    private static String path(TreeNode node) {
        return node.getParent() == null ? node.getName() : path(node.getParent()) + "/" + node.getName();
    }
}
