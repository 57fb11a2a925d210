package t3.utils.tree;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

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

    /** This viewer (the panels that hold one hand it out under this name). */
    public IndexTreeViewer getViewer() {
        return this;
    }
}
