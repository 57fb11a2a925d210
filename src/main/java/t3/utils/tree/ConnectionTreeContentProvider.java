package t3.utils.tree;

import java.util.Collection;
import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;

import app.utils.indextree.SelectableItem;

/**
 * Content of a connection tree: the input is the list of server nodes; every node's children are
 * the nodes below it (listed from the server when first asked). The viewer's feature flags are
 * kept with the provider.
 */
public class ConnectionTreeContentProvider implements ITreeContentProvider {

    private final TreeViewer viewer;
    private final int flags;

    public ConnectionTreeContentProvider(TreeViewer viewer, int flags) {
        this.viewer = viewer;
        this.flags = flags;
    }

    public int getFlags() {
        return flags;
    }

    @Override
    public Object[] getElements(Object input) {
        if (input instanceof Collection) {
            return ((Collection<?>) input).toArray();
        }
        if (input instanceof Object[]) {
            return (Object[]) input;
        }
        return new Object[0];
    }

    @Override
    public Object[] getChildren(Object parent) {
        if (parent instanceof SelectableItem) {
            List<? extends SelectableItem> children = ((SelectableItem) parent).getChildren();
            return children == null ? new Object[0] : children.toArray();
        }
        return new Object[0];
    }

    @Override
    public Object getParent(Object element) {
        return element instanceof SelectableItem ? ((SelectableItem) element).getParent() : null;
    }

    /** Servers and databases have children until listed; other nodes when they hold some. */
    @Override
    public boolean hasChildren(Object element) {
        if (element instanceof app.utils.indextree.ServerNode || element instanceof app.utils.indextree.DatabaseNode) {
            return true;
        }
        return getChildren(element).length > 0;
    }

    TreeViewer getViewer() {
        return viewer;
    }
}
