package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Deletes all selected collections in the app window.
 */
class SecondDialogOpenListener extends SelectionAdapter {

    final DataManager mainWindow;

    SecondDialogOpenListener(DataManager mainWindow) {
        this.mainWindow = mainWindow;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        mainWindow.appWindow.deleteSelectedItems();
    }
}
