package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Menu handler that opens the schema explorer.
 */
class HelpMenuListener extends SelectionAdapter {
    final DataManager mainWindow;

    HelpMenuListener(DataManager mainWindow) {
        this.mainWindow = mainWindow;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        this.mainWindow.appWindow.openSchemaExplorer();
    }
}
