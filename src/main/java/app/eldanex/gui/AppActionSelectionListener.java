package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Opens database statistics in the app window.
 */
class AppActionSelectionListener extends SelectionAdapter {

    final DataManager mainWindow;

    AppActionSelectionListener(DataManager mainWindow) {
        this.mainWindow = mainWindow;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        mainWindow.appWindow.openDatabaseStats();
    }
}
