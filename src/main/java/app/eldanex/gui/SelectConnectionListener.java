/*
 * Opens the connection configuration fixed at construction through the main menu builder's app
 * window when the item is selected.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.connman.ConnectionConfig;

class SelectConnectionListener extends SelectionAdapter {

    final ConnectionConfig connection;
    final MainMenuBuilder mainWindow;

    SelectConnectionListener(MainMenuBuilder mainWindow, ConnectionConfig connection) {
        this.mainWindow = mainWindow;
        this.connection = connection;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        mainWindow.appWindow.openConnection(connection);
    }
}
