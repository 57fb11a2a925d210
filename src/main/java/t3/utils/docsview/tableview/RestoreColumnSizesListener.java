/*
 * Menu handler that resets stored column sizes in the view state and rebuilds the table's columns.
 */
package t3.utils.docsview.tableview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.docsview.DocsTableViewState;

class RestoreColumnSizesListener extends SelectionAdapter {
    final DocsTableViewState viewState;

    RestoreColumnSizesListener(TableEventHandler owner, DocsTableViewState viewState) {
        this.owner = owner;
        this.viewState = viewState;
    }

    final TableEventHandler owner;

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The reset comes first so the refresh lays out the columns with their default widths.
        viewState.resetColumnSizes();
        owner.table.refreshColumns();
    }
}
