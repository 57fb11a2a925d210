package app.utils.gui;

import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.ViewerComparator;

import t3.utils.swt.UiThread;

/**
 * The order of a table or tree viewer's rows; {@link #sort()} puts the rows in order again, e.g.
 * after they changed.
 */
public class ColumnSorter extends ViewerComparator {

    private final StructuredViewer viewer;

    public ColumnSorter(StructuredViewer viewer) {
        this.viewer = viewer;
        // The sorter installs itself when built, so each sorter serves exactly one viewer.
        viewer.setComparator(this);
    }

    /** Sorts the viewer's rows again; does nothing once the viewer is disposed. */
    public void sort() {
        if (!UiThread.isDisposed(viewer)) {
            // refresh applies this comparator to all rows again.
            viewer.refresh();
        }
    }
}
