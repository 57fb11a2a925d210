/*
 * Updates the schedule dialog on every selection. The event details are not used.
 */
package app.tasks;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ReloadSelectionListener extends SelectionAdapter {

  final ScheduleEditorDialog controller;

  ReloadSelectionListener(ScheduleEditorDialog dialog) {
    controller = dialog;
  }
  
  @Override
  public void widgetSelected(SelectionEvent e) {
    controller.update();
  }
  
}
