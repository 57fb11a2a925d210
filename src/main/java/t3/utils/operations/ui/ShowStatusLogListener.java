/*
 * Opens the status log of the window's selected operation through the window's operation item.
 * When nothing is selected, the click does nothing.
 */
package t3.utils.operations.ui;

import java.util.Optional;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.operations.Operation;

/**
 * Listener that shows the status log when the open status log button is clicked.
 */
class ShowStatusLogListener extends SelectionAdapter
{
  final OperationsPanel panel;
  final app.eldanex.gui.AppWindow appWindow;

  ShowStatusLogListener(OperationsPanel panel, app.eldanex.gui.AppWindow appWindow)
  {
    super();
    this.panel = panel;
    this.appWindow = appWindow;
  }

  @Override
  public void widgetSelected(SelectionEvent e)
  {
    // The selection is taken from the window itself, not from the tree view as
    // RemoveFinishedListener does.
    Optional<Operation> selectedItem = appWindow.getSelectedItem();
    selectedItem.ifPresent(operation -> appWindow.getPreferences().showStatusLog(operation));
  }
}
