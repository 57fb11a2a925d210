/*
 * Adapts a Runnable to SWT selection events by running it on every selection and ignoring the
 * event.
 */
package app.tasks;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RunnableSelectionListener extends SelectionAdapter {

  final Runnable  action;

  RunnableSelectionListener(Runnable r) {
    action = r;
  }
  
  @Override
  public void widgetSelected(SelectionEvent e) {
    action.run();
  }

}
