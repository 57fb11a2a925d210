/*
 * Opens the database statistics view through the DataManager's app window on each selection,
 * ignoring the event's details.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class OpenDatabaseStatsListener extends SelectionAdapter {

    final DataManager mainWindow;

    OpenDatabaseStatsListener(DataManager mainWindow) {
        this.mainWindow = mainWindow;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        mainWindow.appWindow.openDatabaseStats();
    }
}
