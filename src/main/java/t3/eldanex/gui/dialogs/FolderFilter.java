package t3.eldanex.gui.dialogs;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

import app.explorer.tree.TreeNode;

/**
 * Filter of the query manager's tree that the folder drop-down sets: it keeps the chosen folder,
 * what lies in it and the nodes above it.
 */
class FolderFilter extends ViewerFilter {
    final BookmarkFilterListener owner;
    private final TreeNode folder;

    FolderFilter(BookmarkFilterListener owner, TreeNode folder) {
        this.owner = owner;
        this.folder = folder;
    }

    @Override
    public boolean select(Viewer viewer, Object parentElement, Object element) {
        if (!(element instanceof TreeNode node)) {
            return true;
        }
        for (TreeNode n = node; n != null; n = n.getParent()) {
            if (n.equals(folder)) {
                return true;
            }
        }
        for (TreeNode n = folder; n != null; n = n.getParent()) {
            if (n.equals(node)) {
                return true;
            }
        }
        return false;
    }
}
