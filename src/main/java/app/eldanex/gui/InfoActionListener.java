/*
 * On selection, calls dropSelectedCollections() on the app window of the given DataManager, the
 * same call DropCollectionListener makes.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class InfoActionListener extends SelectionAdapter {

    final DataManager mainWindow;

    InfoActionListener(DataManager mainWindow) {
        this.mainWindow = mainWindow;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        mainWindow.appWindow.dropSelectedCollections();
    }
}
