/*
 * On selection, passes its fixed Operation to the owning OperationItem's selectionHandler, so each
 * instance of this listener always selects the same operation.
 */
package t3.utils.operations.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.operations.Operation;

/**
 * Listener that selects an operation when activated.
 */
class SelectOperationListener extends SelectionAdapter
{
  final OperationItem outer;
  final Operation operation;

  SelectOperationListener(OperationItem outer, Operation operation)
  {
    super();
    this.outer = outer;
    this.operation = operation;
  }

  @Override
  public void widgetSelected(SelectionEvent e)
  {
    outer.selectionHandler.select(operation);
  }
}
