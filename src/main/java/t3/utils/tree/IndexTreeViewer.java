package t3.utils.tree;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

import app.utils.indextree.DatabaseNode;
import app.utils.indextree.ServerNode;

/** The tree viewer of connection trees (servers, databases, collections, views, indexes). */
public class IndexTreeViewer extends TreeViewer {

    public IndexTreeViewer(Composite parent) {
        this(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
    }

    public IndexTreeViewer(Composite parent, int style) {
        super(parent, style);
    }

    public IndexTreeViewer(Tree tree) {
        super(tree);
    }

    /** Whether the item's node is hidden (shown dimmed); by default no node is. */
    public boolean isItemHidden(TreeItem item) {
        return false;
    }

    /**
     * The "database.collection" paths of the collections that exist below the tree's servers, as
     * far as their databases have been opened.
     */
    public Set<String> getCheckedPaths() {
        Set<String> paths = new HashSet<>();
        if (getInput() instanceof Collection) {
            for (Object node : (Collection<?>) getInput()) {
                if (node instanceof ServerNode) {
                    for (DatabaseNode database : ((ServerNode) node).getDatabases()) {
                        if (database.isLoaded()) {
                            database.getCollections().forEach(c -> paths.add(database.getName() + "." + c.getName()));
                        }
                    }
                }
            }
        }
        return paths;
    }

    /** This viewer (the panels that hold one hand it out under this name). */
    public IndexTreeViewer getViewer() {
        return this;
    }
}
