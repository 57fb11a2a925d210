/*
 * Turns a widget selection into a call on the app window that the given DataManager exposes
 * through its appWindow field. The listener keeps no state of its own.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Clears the collections selected in the app window.
 */
class ClearCollectionListener extends SelectionAdapter {

    final DataManager mainWindow;

    ClearCollectionListener(DataManager mainWindow) {
        this.mainWindow = mainWindow;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        // The app window is looked up on each click, not at construction, so it must be set on the
        // DataManager before the first event arrives.
        mainWindow.appWindow.clearSelectedCollections();
    }
}
