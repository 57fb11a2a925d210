/*
 * Reloads the owning results panel when its Refresh tool item is selected.
 */
package app.eldanex.gui.sqltab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RefreshListener extends SelectionAdapter {

    final QueryResultsPanel panel;

    RefreshListener(QueryResultsPanel p) {
        panel = p;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        panel.refresh();
    }
}
