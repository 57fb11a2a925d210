/*
 * Orders tree entries for a sortable column: entries that are both `SavedQueryNode` go through the
 * pluggable `sortFunction`, and folders come before other entries. The descending flag then
 * negates the result. Callers pick the function and direction through `setSortFunction`, and
 * `compare` reads both on every call.
 */
package t3.eldanex.gui.dialogs;

import java.util.Objects;
import java.util.function.BiFunction;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;

import app.explorer.tree.ConnectionRoot;
import app.explorer.tree.SavedQueryNode;
import t3.eldanex.gui.bookmarks.FolderEntry;
import t3.utils.swt.UiThread;

public class ColumnComparator extends ViewerComparator {
    /**
     * Until `setSortFunction` is called, the flags stay 0, which equals `SWT.NONE`, so `compare`
     * returns 1 for every pair and this default function is never reached.
     */
    private BiFunction sortFunction = (l,r) -> 1;
    private int sortFlags = 0;

    public int getSortFlags() {
        return sortFlags;
    }

    public void setSortFunction(BiFunction sortFunction) {
        setSortFunction(sortFunction, SWT.UP);
    }

    /**
     * Passing the function that is already installed reverses the direction and ignores
     * `newSortFlags`. For example, clicking the same column twice gives `SWT.UP` first and then
     * its flip. A different function always starts from `newSortFlags`.
     */
    public void setSortFunction(BiFunction sortFunction, int newSortFlags) {
        if (Objects.equals(this.sortFunction, sortFunction)) {
            this.sortFlags = UiThread.normalizeSortDirection(
                    UiThread.flipSortDirection(UiThread.normalizeSortDirection(sortFlags)));
        } else {
            this.sortFunction = sortFunction;
            this.sortFlags = UiThread.normalizeSortDirection(newSortFlags);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public int compare(Viewer viewer, Object e1, Object e2) {
        if (sortFlags == SWT.NONE) {
            return 1;
        }
        // Connection roots compare as equal to anything, so the viewer keeps their relative order
        // unchanged.
        if ((e1 instanceof ConnectionRoot || e2 instanceof ConnectionRoot)) {
            return 0;
        }

        // folders go before other entries
        if (e1 instanceof FolderEntry && !(e2 instanceof FolderEntry)) {
            return -1;
        }

        if (!(e1 instanceof FolderEntry) && (e2 instanceof FolderEntry)) {
            return 1;
        }

        // Pairs that are not both SavedQueryNode keep rc = 1 and are never passed to the sort
        // function.
        int rc = 1;
        if (e1 instanceof SavedQueryNode) {
            final SavedQueryNode q1 = (SavedQueryNode) e1;
            if (e2 instanceof SavedQueryNode) {
                rc = (Integer)sortFunction.apply(q1, (SavedQueryNode) e2);
            }
        }
        // Only `rc` is negated for the descending direction. The folder checks have already
        // returned above, so folders stay first in both directions. For example, a function
        // returning -1 becomes 1 when sorting down.
        return (sortFlags == UiThread.normalizeSortDirection(SWT.DOWN)) ? -rc : rc;
    }
}
