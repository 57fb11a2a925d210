package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Removes the selected databases in the app window.
 */
class DialogOpenListener extends SelectionAdapter {

    final DataManager mainWindow;

    DialogOpenListener(DataManager mainWindow) {
        this.mainWindow = mainWindow;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        mainWindow.appWindow.removeSelectedDatabases();
    }
}
