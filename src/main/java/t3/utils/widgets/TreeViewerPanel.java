package t3.utils.widgets;

import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;

import app.explorer.tree.TreeContentProviderBase;
import app.explorer.tree.TreeNode;
import t3.utils.gui.icons.IconManager;

/**
 * A tree of nodes with the node's name in the first column and, in the last one, a value that the
 * user picks per row: subclasses give the label provider and editing support of that column.
 */
public abstract class TreeViewerPanel extends Composite {

    public final Tree tree;
    protected final TreeViewer viewer;

    protected TreeViewerPanel(Composite parent, ITreeContentProvider contentProvider) {
        super(parent, SWT.NONE);
        TreeColumnLayout layout = new TreeColumnLayout();
        setLayout(layout);
        viewer = new TreeViewer(this, SWT.BORDER | SWT.FULL_SELECTION | SWT.SINGLE);
        tree = viewer.getTree();
        tree.setHeaderVisible(false);
        tree.setLinesVisible(false);
        viewer.setContentProvider(contentProvider);

        int columns = Math.max(1, getColumnCount());
        for (int i = 0; i < columns; i++) {
            TreeViewerColumn column = new TreeViewerColumn(viewer, SWT.NONE);
            layout.setColumnData(column.getColumn(), new ColumnWeightData(1, 100));
            if (i == columns - 1 && columns > 1) {
                column.setLabelProvider(createContentProvider());
                column.setEditingSupport(createEditingSupport(viewer));
            } else {
                column.setLabelProvider(new ColumnLabelProvider() {
                    @Override
                    public String getText(Object element) {
                        return element instanceof TreeNode node ? node.getName() : String.valueOf(element);
                    }

                    @Override
                    public org.eclipse.swt.graphics.Image getImage(Object element) {
                        return element instanceof TreeNode node && node.getIcon() != null ? IconManager.getIcon(node.getIcon()) : null;
                    }
                });
            }
        }
        if (contentProvider instanceof TreeContentProviderBase base) {
            viewer.setInput(base.getItems());
        }
    }

    /** The label provider of the value column. */
    protected abstract StyledLabelProviderBase createContentProvider();

    /** The editing support of the value column. */
    protected abstract TreeCellEditor createEditingSupport(TreeViewer viewer);

    protected int getColumnCount() {
        return 2;
    }

    public TreeViewer getViewer() {
        return viewer;
    }
}
