package t3.eldanex.gui.index;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.TreeColumn;

/**
 * A click on a column header sorts the index list by that column, or flips the direction when it
 * sorts by it already.
 */
class ColumnSortListener extends SelectionAdapter {

    final IndexManagerTab owner;
    final TreeColumn column;

    ColumnSortListener(IndexManagerTab owner, TreeColumn column) {
        this.owner = owner;
        this.column = column;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The owner chooses between sorting by this column and flipping the direction, based on
        // the column it sorts by now.
        owner.toggleSortColumn(column);
    }
}
