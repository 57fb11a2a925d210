/*
 * Enables the toolbar's task container on every selection. The event details are not used.
 */
package app.tasks;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SetFlagSelectionListener extends SelectionAdapter {

  final TaskEditorToolBar owner;

  SetFlagSelectionListener(TaskEditorToolBar toolBar) {
    owner = toolBar;
  }
  
  @Override
  public void widgetSelected(SelectionEvent e) {
    owner.taskContainer.setEnabled(true);
  }
  
}
