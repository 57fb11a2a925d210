package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * File > Server Status: the server status of the connection selected in the navigator.
 */
class ServerStatusListener extends SelectionAdapter {

    /**
     * The menu builder; its app window is read at each click.
     */
    final MainMenuBuilder owner;

    ServerStatusListener(MainMenuBuilder owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Takes the connection selected in the navigator, not one fixed when the menu was built.
        owner.appWindow.openServerStatus();
    }
}
