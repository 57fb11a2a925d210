/*
 * Activates its units mode on selection, then has the schedule dialog update. Activation comes
 * first, so the update runs with that mode already active.
 */
package app.tasks;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.task.UnitsMode;

class ActivateSelectionListener extends SelectionAdapter {

  final UnitsMode mode;
  final ScheduleEditorDialog controller;

  ActivateSelectionListener(ScheduleEditorDialog dialog, UnitsMode unitsMode) {
    controller = dialog;
    mode = unitsMode;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    mode.activate();
    controller.update();
  }
  
}
