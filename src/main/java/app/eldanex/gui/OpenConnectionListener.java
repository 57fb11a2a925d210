/*
 * On selection, hands its fixed ConnectionConfig to the app window's isInvalid.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.connman.ConnectionConfig;

class OpenConnectionListener extends SelectionAdapter {
    final ConnectionConfig connection;
    final MainMenuBuilder window;

    OpenConnectionListener(MainMenuBuilder window, ConnectionConfig connection) {
        this.window = window;
        this.connection = connection;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        // Any return value from isInvalid is ignored here.
        this.window.appWindow.isInvalid(this.connection);
    }
}
