/*
 * Closes a connection when the widget this listener is registered on is disposed, so the
 * connection lives exactly as long as that widget.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;

import app.utils.connman.Connection2;
import app.utils.connman.ConnectionConfig;

class SessionDisposeListener implements DisposeListener {
    final Connection2 connection;
    final ConnectionConfig session;
    final AppWindow window;

    SessionDisposeListener(AppWindow window, Connection2 connection, ConnectionConfig session) {
        this.window = window;
        this.connection = connection;
        this.session = session;
    }

    @Override
    public void widgetDisposed(DisposeEvent e) {
        // Closing needs both a connection and a session config; if either is null, nothing is
        // closed.
        if (this.connection != null && this.session != null) {
            this.connection.close();
        }
    }
}
