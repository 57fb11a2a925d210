/*
 * Runs the given action on each selection. The event is not passed to the action.
 */
package app.tasks;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RunSelectionListener extends SelectionAdapter {

  final Runnable action;
  final ScheduleEditorDialog controller;

  RunSelectionListener(ScheduleEditorDialog dialog, Runnable onRun) {
    controller = dialog;
    action = onRun;
  }
  
  @Override
  public void widgetSelected(SelectionEvent e) {
    action.run();
  }
  
}
