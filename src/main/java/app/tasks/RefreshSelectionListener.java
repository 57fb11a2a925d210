/*
 * Updates the schedule dialog on every selection. The event details are not used.
 */
package app.tasks;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RefreshSelectionListener extends SelectionAdapter {

  final ScheduleEditorDialog controller;

  RefreshSelectionListener(ScheduleEditorDialog dialog) {
    controller = dialog;
  }
  
  @Override
  public void widgetSelected(SelectionEvent e) {
    controller.update();
  }
  
}
