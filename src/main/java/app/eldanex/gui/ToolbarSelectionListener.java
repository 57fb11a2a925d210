/*
 * Hands each selection to the DataManager's toggleToolbar() without inspecting the event.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ToolbarSelectionListener extends SelectionAdapter {

    final DataManager mainWindow;

    ToolbarSelectionListener(DataManager mainWindow) {
        this.mainWindow = mainWindow;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        mainWindow.toggleToolbar();
    }
}
