/*
 * On selection, drops the collections currently selected in the app window reached through the
 * given DataManager.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DropCollectionListener extends SelectionAdapter {

    final DataManager mainWindow;

    DropCollectionListener(DataManager mainWindow) {
        this.mainWindow = mainWindow;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        mainWindow.appWindow.dropSelectedCollections();
    }
}
