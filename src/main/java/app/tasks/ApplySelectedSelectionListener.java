/*
 * On selection, applies the new task dialog's current selection value. The value is read at click
 * time, not when the listener is created.
 */
package app.tasks;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ApplySelectedSelectionListener extends SelectionAdapter {

  final NewTaskDialog dialog;

  ApplySelectedSelectionListener(NewTaskDialog newTaskDialog) {
    dialog = newTaskDialog;
  }
  
  @Override
  public void widgetSelected(SelectionEvent e) {
    dialog.applySelected(dialog.selection.getValue());
  }
  
}
