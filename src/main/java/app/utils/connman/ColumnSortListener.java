/*
 * Sorts the connection tree when a column header is clicked. It updates the shared sorter and the
 * tree's visible sort indicator, re-sorts the rows and then saves the sort state.
 */
package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.TreeColumn;

class ColumnSortListener extends SelectionAdapter {
    final ConnectionColumn key;
    final TreeColumn column;
    final ConnectionTreeView view;

    ColumnSortListener( ConnectionTreeView view, ConnectionColumn key, TreeColumn column ) {
        super();
        this.view = view;
        this.key = key;
        this.column = column;
    }

    @Override
    public void widgetSelected( final SelectionEvent e ) {
        // setSortColumn runs first so getSortDirection returns the direction it has just chosen.
        this.view.sorter.setSortColumn( this.key );
        this.view.getTree().setSortColumn( this.column );
        this.view.getTree().setSortDirection( this.view.sorter.getSortDirection() );
        // Refreshing makes the viewer re-apply the sorter, so rows are reordered only after both
        // the sorter and the header are updated.
        this.view.getViewer().refresh();
        // The sort state is saved last, after the new column and direction have been applied.
        this.view.saveSortState();
    }
}
