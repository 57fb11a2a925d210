package t3.utils.export.connection2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/*********************************************************
 * Hands a click on the "connect" hyper link to the parent's callbacks
 */
class ConnectLinkAdapter extends SelectionAdapter {
    final ConnectionListener listener;
    final ConnectionPanel panel;

    ConnectLinkAdapter(final ConnectionPanel panel, final ConnectionListener listener) {
        this.panel = panel;
        this.listener = listener;
    }

    /**
     * Only forwards the click. The panel keeps showing the link until setConnection is called on
     * it.
     */
    @Override
    public void widgetSelected(final SelectionEvent event) {
        listener.onConnect();
    }
}
