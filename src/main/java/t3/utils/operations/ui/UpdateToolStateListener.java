/*
 * On each selection in the operation item, works out which of four toolbar buttons apply to the
 * window's selected operation. Open needs a file, cancel needs an unfinished operation, remove
 * needs a finished one, and Show log follows the panel's canRemove answer.
 */
package t3.utils.operations.ui;

import java.util.Optional;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.ToolItem;

import app.eldanex.gui.AppWindow;
import t3.utils.swt.UiThread;
import t3.utils.operations.Operation;

class UpdateToolStateListener extends SelectionAdapter
{
	final OperationsPanel panel;
	final ToolItem openItem;
	final ToolItem showLogItem;
    final ToolItem cancelItem;
    final ToolItem removeItem;
    final AppWindow appWindow;

    UpdateToolStateListener(OperationsPanel panel, ToolItem openItem, ToolItem showLogItem, ToolItem cancelItem,
                            ToolItem removeItem, AppWindow appWindow)
	{
		super();
		this.panel = panel;
		this.openItem = openItem;
		this.showLogItem = showLogItem;
		this.cancelItem = cancelItem;
		this.removeItem = removeItem;
        this.appWindow = appWindow;
	}

	@Override
	public void widgetSelected(SelectionEvent e)
	{
        // Returns before changing any button if even one of them is disposed.
        if (UiThread.anyDisposed(openItem, showLogItem, cancelItem, removeItem)) return;

        Optional<Operation> selectedItem = appWindow.getSelectedItem();

        // With no selected operation the buttons keep their state; the panel's selection-changed
        // listener disables them instead. For example, a finished operation with no file gets open
        // and cancel disabled and remove enabled.
        selectedItem.ifPresent( operation -> {
            openItem.setEnabled(operation.getFile() != null);
            showLogItem.setEnabled(panel.canRemove(operation));
            cancelItem.setEnabled(!operation.isDone());
            removeItem.setEnabled(operation.isDone());

        });
    }
}
