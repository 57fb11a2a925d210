package t3.utils.export.connection2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Hands the "Disconnect" menu item to the panel's {@link ConnectionListener}.
 */
class DisconnectMenuAdapter extends SelectionAdapter {
    final ConnectionPanel panel;
    final ConnectionListener listener;

    DisconnectMenuAdapter(final ConnectionPanel panel, final ConnectionListener listener) {
        this.panel = panel;
        this.listener = listener;
    }

    @Override
    public void widgetSelected(final SelectionEvent event) {
        listener.onDisconnect();
    }
}
