/*
 * On selection, calls dropSelectedCollections on the app window held by the DataManager.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ToolsMenuListener extends SelectionAdapter {
    final DataManager mainWindow;

    ToolsMenuListener(DataManager mainWindow) {
        this.mainWindow = mainWindow;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        this.mainWindow.appWindow.dropSelectedCollections();
    }
}
