/*
 * Handles a run click on the task editor toolbar.
 */
package app.tasks;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.telemetry.TelemetryLogger;

class TaskRunSelectionListener extends SelectionAdapter {

  final TaskEditorToolBar owner;
  final String taskName;

  TaskRunSelectionListener(TaskEditorToolBar toolBar,String name) {
    owner = toolBar;
    taskName = name;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    // Logs the task type, this listener's task name and true before executing, so the run is
    // recorded even if execute then fails.
    TelemetryLogger.INSTANCE.logRunTaskUnits(owner.taskContainer.getTaskType().getType(),taskName,true);
    owner.taskContainer.execute();
  }
  
}
