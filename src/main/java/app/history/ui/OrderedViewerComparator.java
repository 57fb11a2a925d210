/*
 * Sorts ConflictItem rows in the history table with a supplied comparator and reverses the result
 * when the table's sort direction is the platform's descending value.
 */
package app.history.ui;

import java.util.Comparator;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;

import t3.utils.swt.UiThread;

class OrderedViewerComparator extends ViewerComparator {

    final Comparator comparator;
    final CollectionHistoryTab panel;

    OrderedViewerComparator(CollectionHistoryTab panel, Comparator comparator) {
        this.panel = panel;
        this.comparator = comparator;
    }

    @Override
    public int compare(Viewer viewer, Object e1, Object e2) {
        ConflictItem p1 = (ConflictItem) e1;
        ConflictItem p2 = (ConflictItem) e2;
        int cmp = comparator.compare(p1, p2);
        // The direction is read from the table on every comparison, so changing the table's sort
        // direction and refreshing flips the order without a new comparator.
        if (panel.table.getSortDirection() == UiThread.toPlatformSortDirection(SWT.DOWN)) {
            cmp = -cmp;
        }
        return cmp;
    }
}
