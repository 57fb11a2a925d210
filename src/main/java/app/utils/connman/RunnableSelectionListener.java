/*
 * Adapts a Runnable to SWT selection events by running the action on every selection. The filter
 * controller owner is kept alongside the action.
 */
package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RunnableSelectionListener extends SelectionAdapter {
  final ConnectionFilterController owner;
  final Runnable action;

  RunnableSelectionListener(ConnectionFilterController owner, Runnable action) {
    this.owner = owner;
    this.action = action;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    action.run();
  }
}
