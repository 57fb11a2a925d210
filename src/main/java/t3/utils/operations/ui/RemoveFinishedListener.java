/*
 * Removes the operation selected in the tree view from the window's operation item, but only once
 * that operation is done. It then refreshes the item and disables the four per-selection buttons,
 * which OperationsPanel hands in the order cancel, show log, open, remove.
 */
package t3.utils.operations.ui;

import java.util.Optional;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.ToolItem;

import app.eldanex.gui.AppWindow;
import t3.utils.operations.Operation;

/**
 * Listener that removes an operation when remove operation button is clicked.
 */
class RemoveFinishedListener extends SelectionAdapter {
    final OperationsPanel panel;
    final AppWindow appWindow;
    final ToolItem cancelItem;
    final ToolItem showLogItem;
    final ToolItem openItem;
    final ToolItem removeItem;

    RemoveFinishedListener(OperationsPanel operationsPanel, AppWindow appWindow, ToolItem cancelItem, ToolItem showLogItem, ToolItem openItem, ToolItem removeItem) {
        super();
        this.panel = operationsPanel;
        this.appWindow = appWindow;
        this.cancelItem = cancelItem;
        this.showLogItem = showLogItem;
        this.openItem = openItem;
        this.removeItem = removeItem;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // With no selected operation nothing happens. A running operation is also left in place,
        // and the buttons keep their state.
        Optional<Operation> selectedItem = appWindow.getTreeView().getSelectedOperation();
        selectedItem.ifPresent(operation -> {
            if (operation.isDone()) { // Only remove an operation that is done
                appWindow.getPreferences().remove(operation);
                appWindow.getPreferences().refresh();
                // These buttons described the removed operation; the next row selection sets them
                // again through UpdateToolStateListener.
                cancelItem.setEnabled(false);
                showLogItem.setEnabled(false);
                openItem.setEnabled(false);
                removeItem.setEnabled(false);
            }
        });
    }
}
