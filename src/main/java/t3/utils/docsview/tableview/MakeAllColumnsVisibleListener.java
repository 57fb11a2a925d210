/*
 * Menu handler that shows every column of the view and drops per-column overrides, then rebuilds
 * the table's columns.
 */
package t3.utils.docsview.tableview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.docsview.DocsTableViewState;

class MakeAllColumnsVisibleListener extends SelectionAdapter {
    final DocsTableViewState viewState;

    MakeAllColumnsVisibleListener(TableEventHandler owner, DocsTableViewState viewState) {
        this.owner = owner;
        this.viewState = viewState;
    }

    final TableEventHandler owner;

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Both state changes happen before refreshColumns, so the rebuilt columns read the cleared
        // state.
        viewState.showAllColumns();
        viewState.clearColumnOverrides();
        owner.table.refreshColumns();
    }
}
