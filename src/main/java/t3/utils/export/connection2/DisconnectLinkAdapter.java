package t3.utils.export.connection2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Hands a click on the "disconnect" link to the panel's {@link ConnectionListener}; the listener
 * decides when the panel shows the connect link again.
 */
class DisconnectLinkAdapter extends SelectionAdapter {
    /**
     * Not read by the shown code; the click goes straight to the listener without changing the
     * panel.
     */
    final ConnectionPanel panel;
    final ConnectionListener listener;

    DisconnectLinkAdapter(final ConnectionPanel panel, final ConnectionListener listener) {
        this.panel = panel;
        this.listener = listener;
    }

    @Override
    public void widgetSelected(final SelectionEvent event) {
        // Every click is passed on, repeats included; the panel stays as it is until the listener
        // changes it.
        listener.onDisconnect();
    }
}
