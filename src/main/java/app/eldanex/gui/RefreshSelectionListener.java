/*
 * Selection listener that refreshes the connection tree panel on every selection, whatever the
 * event details.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RefreshSelectionListener extends SelectionAdapter {
    final ConnectionTreePanel viewer;

    RefreshSelectionListener(ConnectionTreePanel viewer) {
        this.viewer = viewer;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        this.viewer.refresh();
    }
}
