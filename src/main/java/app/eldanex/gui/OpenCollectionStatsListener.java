/*
 * Opens the collection statistics view through the DataManager's app window on each selection,
 * ignoring the event's details.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class OpenCollectionStatsListener extends SelectionAdapter {
    final DataManager mainWindow;

    OpenCollectionStatsListener(DataManager mainWindow) {
        this.mainWindow = mainWindow;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        this.mainWindow.appWindow.openCollectionStats();
    }
}
