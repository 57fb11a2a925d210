package app.utils;

import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Scrollable;

/**
 * A one-level tree of the viewer's input (an array or collection), with the elements' text in the
 * first column; subclasses add further columns to {@link #columnLayout}. The columns never get
 * narrower than the minimum widths set for the first three.
 */
public class ListTreeView extends Composite {

    /** Minimum widths in pixels of the first, second and third column; 0 for none. */
    protected int minWidthFirst;
    protected int minWidthSecond;
    protected int minWidthThird;

    protected final TreeColumnLayout columnLayout;
    protected final TreeViewer treeViewer;
    protected final TreeViewerColumn firstColumn;

    public ListTreeView(Composite parent) {
        super(parent, SWT.NONE);
        columnLayout = new MinimumWidthLayout();
        setLayout(columnLayout);
        if (parent.getLayout() instanceof GridLayout) {
            setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        }
        treeViewer = new TreeViewer(this, SWT.BORDER | SWT.FULL_SELECTION | SWT.SINGLE);
        treeViewer.setContentProvider(new ListContentProvider());
        firstColumn = new TreeViewerColumn(treeViewer, SWT.NONE);
        firstColumn.setLabelProvider(new ColumnLabelProvider());
        columnLayout.setColumnData(firstColumn.getColumn(), new ColumnWeightData(1));
    }

    public TreeViewer getViewer() {
        return treeViewer;
    }

    /** Applies the minimum widths to the widths that the column weights give. */
    private final class MinimumWidthLayout extends TreeColumnLayout {

        @Override
        protected void setColumnWidths(Scrollable tree, int[] widths) {
            int[] minimums = {minWidthFirst, minWidthSecond, minWidthThird};
            for (int i = 0; i < Math.min(widths.length, minimums.length); i++) {
                widths[i] = Math.max(widths[i], minimums[i]);
            }
            super.setColumnWidths(tree, widths);
        }
    }

    /** The input's elements as top-level rows without children. */
    private static final class ListContentProvider implements ITreeContentProvider {

        @Override
        public Object[] getElements(Object input) {
            return ArrayContentProvider.getInstance().getElements(input);
        }

        @Override
        public Object[] getChildren(Object parent) {
            return new Object[0];
        }

        @Override
        public Object getParent(Object element) {
            return null;
        }

        @Override
        public boolean hasChildren(Object element) {
            return false;
        }
    }
}
