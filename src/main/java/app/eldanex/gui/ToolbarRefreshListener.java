/*
 * Hands each selection to the DataManager's refreshAll() without inspecting the event.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ToolbarRefreshListener extends SelectionAdapter {

    final DataManager mainWindow;

    ToolbarRefreshListener(DataManager mainWindow) {
        this.mainWindow = mainWindow;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        mainWindow.refreshAll();
    }
}
