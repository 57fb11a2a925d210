/*
 * Hands each selection to the DataManager's runToolbarAction() without inspecting the event.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ToolbarActionListener extends SelectionAdapter {

    final DataManager mainWindow;

    ToolbarActionListener(DataManager mainWindow) {
        this.mainWindow = mainWindow;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        mainWindow.runToolbarAction();
    }
}
