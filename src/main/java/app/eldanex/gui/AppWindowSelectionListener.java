/*
 * Selection listener that, on any selection, asks the data manager's application window to drop
 * the currently selected collections.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class AppWindowSelectionListener extends SelectionAdapter {
    final DataManager manager;

    AppWindowSelectionListener(DataManager manager) {
        this.manager = manager;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        this.manager.appWindow.dropSelectedCollections();
    }
}
