/*
 * Orders connection rows in a JFace viewer by one chosen column and direction. setSortColumn sets
 * the state, and compare reads it. compare puts folders before connections, then compares the
 * column's text or the last-access times, and negates the result when sorting descending. reset
 * returns to NAME with no sort.
 */
package app.utils.connman;

import com.google.common.base.Strings;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;

import app.explorer.tree.ConnectionRow;
import t3.utils.time.TimeUtils;
import t3.utils.swt.UiThread;

public class ConnectionComparator extends ViewerComparator {
    ConnectionColumn sortColumn;
    /**
     * SWT.NONE means unsorted; any other value comes from UiThread.toSortDirection.
     */
    int sortDirection;

    public ConnectionComparator() {
        this.sortColumn = ConnectionColumn.NAME;
        this.sortDirection = SWT.NONE;
    }

    public int getSortDirection() {
        return this.sortDirection;
    }

    public void reset() {
        this.sortColumn = ConnectionColumn.NAME;
        this.sortDirection = SWT.NONE;
    }

    public void setSortColumn(ConnectionColumn column) {
        // Example: choosing SERVER twice gives ascending and then the reverse; choosing NAME
        // afterwards starts ascending again.
        if (column == this.sortColumn) {
            // Same column as last sort; toggle the sort direction
            this.sortDirection = UiThread.toSortDirection(UiThread.reverse(UiThread.toSortDirection(this.sortDirection)));
        } else {
            // New column; do an ascending sort
            this.sortColumn = column;
            this.sortDirection = UiThread.toSortDirection(SWT.UP);
        }
    }

    @Override
    public int compare(Viewer viewer, Object e1, Object e2) {
        if (e1 instanceof ConnectionRow nt1 && e2 instanceof ConnectionRow nt2) {
            // While unsorted, every pair of rows reports 1, whatever their content.
            if (sortDirection == SWT.NONE) {
                return 1;
            }
            // Folders group ahead of connections in both directions, because this check runs
            // before the direction is applied.
            if (nt1.isFolder() && !nt2.isFolder()) {
                return -1;
            } else if (!nt1.isFolder() && nt2.isFolder()) {
                return 1;
            }
            // Any column the switch does not set leaves both strings empty, so compareTo yields 0.
            String s1 = "";
            String s2 = "";
            int r;
            switch (sortColumn) {
                case NAME -> {
                    s1 = Strings.nullToEmpty(nt1.getName());
                    s2 = Strings.nullToEmpty(nt2.getName());
                }
                case SERVER -> {
                    // After the folder check, both rows are folders or neither is, so two folders
                    // compare as equal empty text here.
                    s1 = Strings.nullToEmpty(nt1.isFolder() ? "" : nt1.getServer());
                    s2 = Strings.nullToEmpty(nt2.isFolder() ? "" : nt2.getServer());
                }
                case LAST_ACCESSED -> {
                    // two folders have no access time to compare
                    if (nt1.isFolder() && nt2.isFolder()) {
                        return 0;
                    }
                    r = TimeUtils.compare(nt1.getLastAccessed(), nt2.getLastAccessed());
                    // Descending flips the sign; for example, an r of 1 becomes -1.
                    return sortDirection == UiThread.toSortDirection(SWT.DOWN) ? -r : r;
                }
                case SECURITY -> {
                    s1 = Strings.nullToEmpty(nt1.isFolder() ? "" : nt1.getSecurity());
                    s2 = Strings.nullToEmpty(nt2.isFolder() ? "" : nt2.getSecurity());
                }
                case QUICK_CONNECT_SHORTCUT -> {
                    s1 = Strings.nullToEmpty(nt1.isFolder() ? "" : nt1.getQuickConnectShortcut());
                    s2 = Strings.nullToEmpty(nt2.isFolder() ? "" : nt2.getQuickConnectShortcut());
                }
            }
            // String compareTo is case-sensitive, so "Zeta" sorts before "alpha".
            r = s1.compareTo(s2);
            return sortDirection == UiThread.toSortDirection(SWT.DOWN) ? -r : r;
        } else {
            // Elements that are not rows always report 1.
            return 1;
        }
    }
}
