/*
 * On selection, calls refreshAll on the given DataManager.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RefreshMenuListener extends SelectionAdapter {
    final DataManager mainWindow;

    RefreshMenuListener(DataManager mainWindow) {
        this.mainWindow = mainWindow;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        this.mainWindow.refreshAll();
    }
}
