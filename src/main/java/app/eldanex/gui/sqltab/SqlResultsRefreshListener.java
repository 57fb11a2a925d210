/*
 * Bound to the Refresh item that SqlResultsDocsView places first in its toolbar, so a click there
 * reloads that view.
 */
package app.eldanex.gui.sqltab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Selection refreshes the SQL results view.
 */
class SqlResultsRefreshListener extends SelectionAdapter {

    final SqlResultsDocsView panel;

    SqlResultsRefreshListener(SqlResultsDocsView p) {
        panel = p;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        panel.refresh();
    }
}
