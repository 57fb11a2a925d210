/*
 * On selection, disconnects every connection of the owning ConnectionTreePanel. It holds only that
 * panel reference.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DisconnectAllItemListener extends SelectionAdapter {
    final ConnectionTreePanel parent;

    DisconnectAllItemListener(ConnectionTreePanel parent) {
        this.parent = parent;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        this.parent.disconnectAll();
    }
}
