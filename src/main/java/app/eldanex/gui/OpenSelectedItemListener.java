/*
 * Opens the definition of the navigator item fixed at construction through the DataManager's app
 * window, whatever the selection event says.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.model.NavigatorItem;

class OpenSelectedItemListener extends SelectionAdapter {

    final NavigatorItem item;
    final DataManager mainWindow;

    OpenSelectedItemListener(DataManager mainWindow, NavigatorItem item) {
        this.mainWindow = mainWindow;
        this.item = item;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        mainWindow.appWindow.openItem(item.getDefinition());
    }
}
