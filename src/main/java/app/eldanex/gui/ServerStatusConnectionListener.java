package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.connman.ConnectionConfig;

/**
 * File > Server Status, for one of several connections: the server status of the connection the
 * submenu entry stands for.
 */
class ServerStatusConnectionListener extends SelectionAdapter {

    final MainMenuBuilder owner;
    /**
     * Fixed when the submenu is built, so each entry opens the status of its own connection.
     */
    final ConnectionConfig connection;

    ServerStatusConnectionListener(MainMenuBuilder owner, ConnectionConfig connection) {
        this.owner = owner;
        this.connection = connection;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.appWindow.openServerStatus(connection);
    }
}
