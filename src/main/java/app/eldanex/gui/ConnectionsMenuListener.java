package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Menu handler that drops the collections selected in the main window.
 */
class ConnectionsMenuListener extends SelectionAdapter {
    final DataManager mainWindow;

    ConnectionsMenuListener(DataManager mainWindow) {
        this.mainWindow = mainWindow;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        this.mainWindow.appWindow.dropSelectedCollections();
    }
}
