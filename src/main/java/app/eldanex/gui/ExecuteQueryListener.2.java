package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.query.QueryExecutor;

/**
 * Runs the query executor on the menu builder's current connection when selected.
 */
class ExecuteQueryListener extends SelectionAdapter {
    final MainMenuBuilder window;

    ExecuteQueryListener(MainMenuBuilder window) {
        this.window = window;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        QueryExecutor.execute(this.window.connection.getConnection());
    }
}
