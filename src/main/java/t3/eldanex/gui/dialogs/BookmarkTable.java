package t3.eldanex.gui.dialogs;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.TreeViewer;

import app.explorer.tree.TreeNode;
import app.resource.ConnectionContext;

/**
 * The saved queries and their folders below the root of the user's own resources, as a tree
 * viewer shows them.
 */
public class BookmarkTable {
    private final app.explorer.tree.PageReporter root = new app.explorer.tree.PageReporter(ConnectionContext.BOOKMARK);
    private final TreeViewer viewer;

    public BookmarkTable(TreeViewer viewer) {
        this.viewer = viewer;
        root.refresh();
        viewer.setInput(List.of(root));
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
