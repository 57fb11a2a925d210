/*
 * Clears the toolbar's task container whenever the widget is selected. The event details are not
 * used.
 */
package app.tasks;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ClearSelectionListener extends SelectionAdapter {

  final TaskEditorToolBar owner;

  ClearSelectionListener(TaskEditorToolBar toolBar) {
    owner = toolBar;
  }
  
  @Override
  public void widgetSelected(SelectionEvent e) {
    owner.taskContainer.clear();
  }
  
}
