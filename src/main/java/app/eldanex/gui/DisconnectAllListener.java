/*
 * On selection, tells the owning ConnectionTreePanel to disconnect all of its connections. It
 * keeps no other state.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DisconnectAllListener extends SelectionAdapter {
    final ConnectionTreePanel parent;

    DisconnectAllListener(ConnectionTreePanel parent) {
        this.parent = parent;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        this.parent.disconnectAll();
    }
}
