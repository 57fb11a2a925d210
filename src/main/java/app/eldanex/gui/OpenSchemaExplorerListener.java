/*
 * On selection, opens the schema explorer through the app window held by the given DataManager.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class OpenSchemaExplorerListener extends SelectionAdapter {
    final DataManager mainWindow;

    OpenSchemaExplorerListener(DataManager mainWindow) {
        this.mainWindow = mainWindow;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        this.mainWindow.appWindow.openSchemaExplorer();
    }
}
