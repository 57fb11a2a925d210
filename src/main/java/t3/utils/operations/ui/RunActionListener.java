/*
 * Runs the Runnable held in a RunnableHolder each time the widget is selected. The OperationItem
 * reference is stored but the handler does not use it.
 */
package t3.utils.operations.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Listener that runs an action when button is clicked.
 */
class RunActionListener extends SelectionAdapter
{
  final OperationItem outer;
  final RunnableHolder action;

  RunActionListener(OperationItem outer, RunnableHolder action)
  {
    super();
    this.outer = outer;
    this.action = action;
  }

  @Override
  public void widgetSelected(SelectionEvent e)
  {
    // The holder's runnable field is read at click time, so whatever it holds then is what runs.
    action.runnable.run();
  }
}
