/*
 * Menu counterpart of ConnectLinkAdapter: choosing the item that ConnectionPanel.buildMenu adds
 * while disconnected calls the listener's onConnect.
 */
package t3.utils.export.connection2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/*********************************************************
 * Hands the callback control to the parent's {@link ConnectionListener}
 */
class ConnectMenuAdapter extends SelectionAdapter {
    final ConnectionListener listener;
    final ConnectionPanel panel;

    ConnectMenuAdapter(final ConnectionPanel panel, final ConnectionListener listener) {
        this.panel = panel;
        this.listener = listener;
    }

    @Override
    public void widgetSelected(final SelectionEvent event) {
        // The event's details are ignored; every selection triggers the same connect request.
        listener.onConnect();
    }
}
