package t3.eldanex.gui.gridfs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.TableColumn;

import t3.utils.gridfs.ColumnType;

/**
 * Sorts the listed files by the id column when its header is clicked; a second click reverses
 * the order.
 */
class IdSortListener extends SelectionAdapter {

    final GridFsViewTab owner;
    final TableColumn column;

    IdSortListener(GridFsViewTab owner, TableColumn column) {
        this.owner = owner;
        this.column = column;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The sort state lives in the owner; this listener only names the clicked column and the
        // id key to sort by.
        owner.sortByColumn(column, ColumnType.ID);
    }
}
