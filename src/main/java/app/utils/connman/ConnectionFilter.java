/*
 * Viewer filter that hides every connection root except the target. With a null target, every root
 * passes, and elements that are not ConnectionRoot are never hidden.
 */
package app.utils.connman;

import java.util.Objects;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

import app.explorer.tree.ConnectionRoot;
import app.explorer.tree.NamedTreeNode;

class ConnectionFilter extends ViewerFilter {
    final SharedFolderSelectListener owner;
    final NamedTreeNode target;

    ConnectionFilter(SharedFolderSelectListener sharedFolderSelectListener, NamedTreeNode connectionFolder) {
        owner = sharedFolderSelectListener;
        target = connectionFolder;
    }

    @Override
    public boolean select(Viewer viewer, Object parentElement, Object element) {
        if (element instanceof ConnectionRoot cr) {
            return target == null || Objects.equals(target, cr);
        }
        return true;
    }
}
