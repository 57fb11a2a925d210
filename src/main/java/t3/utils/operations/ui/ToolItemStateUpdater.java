/*
 * Reacts to operation lifecycle events by toggling toolbar buttons. A finished operation enables
 * one button, and clearing the finished operations disables four of them; start and remove events
 * change nothing.
 */
package t3.utils.operations.ui;

import org.eclipse.swt.widgets.ToolItem;

import t3.utils.operations.Operation;
import t3.utils.operations.OperationListener;
import t3.utils.swt.UiThread;

class ToolItemStateUpdater implements OperationListener
{
  final OperationsPanel panel;
  final ToolItem removeItem;
  final ToolItem showLogItem;
  final ToolItem openItem;
  final ToolItem cancelItem;

  ToolItemStateUpdater(OperationsPanel panel, ToolItem removeItem, ToolItem showLogItem, ToolItem openItem, ToolItem cancelItem)
  {
    this.panel = panel;
    this.removeItem = removeItem;
    this.showLogItem = showLogItem;
    this.openItem = openItem;
    this.cancelItem = cancelItem;
  }

  @Override
  public void operationFinished(Operation item)
  {
    // Returns early once the item is disposed, so events that arrive after the toolbar is gone are
    // ignored.
    if (UiThread.isDisposed(removeItem)) return;
    removeItem.setEnabled(true);
  }

  @Override
  public void operationStarted(Operation item)
  {}

  @Override
  public void operationRemoved(Operation item)
  {}

  @Override
  public void finishedCleared()
  {
    // If any one of the four items is disposed, all four updates are skipped.
    if (UiThread.anyDisposed(showLogItem, removeItem, openItem, cancelItem)) return;

    showLogItem.setEnabled(false);
    removeItem.setEnabled(false);
    openItem.setEnabled(false);
    cancelItem.setEnabled(false);

    return;
  }
}
