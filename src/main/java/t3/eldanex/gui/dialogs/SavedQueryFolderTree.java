package t3.eldanex.gui.dialogs;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;

import app.explorer.tree.SavedQueryNode;
import app.explorer.tree.MyResourcesRoot;
import app.explorer.tree.TreeNode;
import app.resource.ConnectionContext;
import t3.eldanex.gui.bookmarks.FolderEntry;
import t3.utils.bookmark.ui.QueryContext;
import t3.utils.gui.icons.IconManager;
import t3.utils.swt.GridDataBuilder;

/**
 * The folders a saved query can be put in: the user's own saved-query folders, as a tree below
 * the root of the user's resources. Only folders are shown; the query context is the place the
 * query is saved from.
 */
public class SavedQueryFolderTree extends Composite {

    private final TreeViewer viewer;
    /** The folders opened by the user, kept while refresh builds new nodes. */
    final TreeState treeState = new TreeState();
    private final MyResourcesRoot root = new MyResourcesRoot(ConnectionContext.BOOKMARK);

    public SavedQueryFolderTree(Composite parent, QueryContext queryContext) {
        super(parent, SWT.NONE);
        setLayout(new FillLayout());
        setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, true).build());
        viewer = new ExpandTrackingTreeViewer(this, new Tree(this, SWT.BORDER | SWT.SINGLE));
        viewer.setContentProvider(new ITreeContentProvider() {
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
                return getChildren(element).length > 0;
            }
        });
        viewer.setLabelProvider(new LabelProvider() {
            @Override
            public String getText(Object element) {
                return ((TreeNode) element).getName();
            }

            @Override
            public Image getImage(Object element) {
                return IconManager.getIcon(((TreeNode) element).getIcon());
            }
        });
        viewer.addFilter(new ViewerFilter() {
            @Override
            public boolean select(Viewer viewer, Object parentElement, Object element) {
                return ((TreeNode) element).isFolder();
            }
        });
        viewer.setAutoExpandLevel(2);
        root.refresh();
        viewer.setInput(List.of(root));
    }

    /** Reads the folders again, e.g. after one was added. */
    public void refresh() {
        root.refresh();
        viewer.refresh();
        treeState.restore(root);
    }

    /** The handler hears each newly selected node (null: none). */
    public void setSelectionHandler(Consumer<TreeNode> handler) {
        viewer.addSelectionChangedListener(event -> handler.accept(getSelectedNode()));
    }

    /**
     * @return The one selected node, or {@code null}
     */
    public TreeNode getSelectedNode() {
        Object selected = viewer.getStructuredSelection().getFirstElement();
        return selected instanceof TreeNode ? (TreeNode) selected : null;
    }

    /**
     * Selects the folder's node; the root of the user's resources for the root folder and for a
     * folder that is not in the tree.
     *
     * @param expand whether the selected folder is shown opened
     */
    public void selectFolder(FolderEntry folder, boolean expand) {
        TreeNode node = folder == null ? null : find(root, folder);
        node = node != null ? node : root;
        viewer.setSelection(new StructuredSelection(node), true);
        if (expand) {
            viewer.setExpandedState(node, true);
        }
    }

    private static TreeNode find(TreeNode node, FolderEntry folder) {
        if (node instanceof SavedQueryNode && folder.getId().equals(((SavedQueryNode) node).getBookmark().getId())) {
            return node;
        }
        for (Object child : node.getChildNodes()) {
            TreeNode found = find((TreeNode) child, folder);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * The paths (names from the root) of the nodes the user expanded; restore expands the nodes
     * that stand at those paths again.
     */
    final class TreeState {
        private final Set<String> expanded = new HashSet<>();

        void onExpanded(TreeNode node) {
            expanded.add(path(node));
        }

        void onCollapsed(TreeNode node) {
            expanded.remove(path(node));
        }

        void restore(TreeNode node) {
            if (expanded.contains(path(node))) {
                viewer.setExpandedState(node, true);
            }
            if (node.hasChildren()) {
                for (Object child : node.getChildNodes()) {
                    restore((TreeNode) child);
                }
            }
        }

        private String path(TreeNode node) {
            return node.getParent() == null ? node.getName() : path(node.getParent()) + "/" + node.getName();
        }
    }
}
