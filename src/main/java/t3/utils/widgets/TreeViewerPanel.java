package t3.utils.widgets;

import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;

import app.explorer.tree.TreeContentProviderBase;
import app.resource.ConnectionContext;
import app.explorer.tree.TreeNode;
import t3.utils.gui.icons.IconManager;

/**
 * A tree of nodes with the node's name in the first column and, in the last one, a value that the
 * user picks per row: subclasses give the label provider and editing support of that column.
 */
public abstract class TreeViewerPanel extends Composite {

    public final Tree tree;
    protected final TreeViewer viewer;

    /** The kind of resources the tree lists; null when it is not a tree of resources to check. */
    protected final ConnectionContext resourceKind;

    protected TreeViewerPanel(Composite parent, ITreeContentProvider contentProvider) {
        this(parent, contentProvider, null);
    }

    /**
     * A tree of resources of one kind, each row with a check box.
     */
    protected TreeViewerPanel(Composite parent, ITreeContentProvider contentProvider, ConnectionContext resourceKind) {
        super(parent, SWT.NONE);
        this.resourceKind = resourceKind;
        TreeColumnLayout layout = new TreeColumnLayout();
        setLayout(layout);
        int style = SWT.BORDER | SWT.FULL_SELECTION | SWT.SINGLE;
        // Check boxes appear only when a resource kind is given.
        viewer = resourceKind == null ? new TreeViewer(this, style) : new CheckboxTreeViewer(this, style);
        tree = viewer.getTree();
        // Headers and grid lines are hidden.
        tree.setHeaderVisible(false);
        tree.setLinesVisible(false);
        viewer.setContentProvider(contentProvider);

        // Called from the constructor, so an override must not rely on subclass fields. Fewer than
        // one column is raised to one.
        int columns = Math.max(1, getColumnCount());
        for (int i = 0; i < columns; i++) {
            TreeViewerColumn column = new TreeViewerColumn(viewer, SWT.NONE);
            // All columns get equal weight and a minimum width of 100.
            layout.setColumnData(column.getColumn(), new ColumnWeightData(1, 100));
            // Only the last column holds the value, and only when there are two or more. With the
            // default of 2, column 0 shows the name and column 1 the value. With one column,
            // createContentProvider and createEditingSupport are never called.
            if (i == columns - 1 && columns > 1) {
                column.setLabelProvider(createContentProvider());
                column.setEditingSupport(createEditingSupport(viewer));
            } else {
                column.setLabelProvider(new ColumnLabelProvider() {
                    @Override
                    public String getText(Object element) {
                        // Columns before the last all show the name. A non-TreeNode element is
                        // shown with String.valueOf.
                        return element instanceof TreeNode node ? node.getName() : String.valueOf(element);
                    }

                    @Override
                    public org.eclipse.swt.graphics.Image getImage(Object element) {
                        // Only a TreeNode with an icon gets an image.
                        return element instanceof TreeNode node && node.getIcon() != null ? IconManager.getIcon(node.getIcon()) : null;
                    }
                });
            }
        }
        // Input is set here only for TreeContentProviderBase; other providers need setInput from
        // the caller.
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

    /** Whether the row of the element has its check box ticked; false in a tree without check boxes. */
    public boolean isChecked(Object element) {
        // Always false with a plain TreeViewer.
        return viewer instanceof CheckboxTreeViewer checkboxViewer && checkboxViewer.getChecked(element);
    }
}
