package t3.utils.operations.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.eldanex.gui.AppWindow;

/**
 * Cancels the selected operation when the cancel button is clicked.
 */
class CancelOperationListener extends SelectionAdapter {
    final OperationsPanel panel;
    final AppWindow appWindow;

    CancelOperationListener(OperationsPanel panel, AppWindow appWindow) {
        this.panel = panel;
        this.appWindow = appWindow;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Nothing happens when no item is selected.
        appWindow.getSelectedItem().ifPresent(operation -> appWindow.getPreferences().cancel(operation));
    }
}
