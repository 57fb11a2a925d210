package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Reloads the connection tree panel.
 */
class RefreshListener extends SelectionAdapter {

    final ConnectionTreePanel listView;

    RefreshListener(ConnectionTreePanel listView) {
        this.listView = listView;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        listView.refresh();
    }
}
