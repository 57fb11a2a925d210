/*
 * Activates its units mode on selection, then has the schedule dialog update. Activation comes
 * first, so the update sees the active mode.
 */
package app.tasks;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.task.UnitsMode;

class EnumSelectionListener extends SelectionAdapter {

  final UnitsMode mode;
  final ScheduleEditorDialog controller;

  EnumSelectionListener(ScheduleEditorDialog dialog, UnitsMode unitsMode) {
    controller = dialog;
    mode = unitsMode;
  }
  
  @Override
  public void widgetSelected(SelectionEvent e) {
    mode.activate();
    controller.update();
  }
  
}
