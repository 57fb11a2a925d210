/*
 * Forwards a menu selection to the connection tree panel's disconnectOthers() and ignores the
 * event's details.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DisconnectOthersListener extends SelectionAdapter {

    final ConnectionTreePanel listView;

    DisconnectOthersListener(ConnectionTreePanel listView) {
        this.listView = listView;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        listView.disconnectOthers();
    }
}
