package app.tasks;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.telemetry.TelemetryLogger;

class TaskRunSelectionListener extends SelectionAdapter {

  final ToolBar2 owner;
  final String taskName;

  TaskRunSelectionListener(ToolBar2 dropdownSelectionListener,String name) {
    owner = dropdownSelectionListener;
    taskName = name;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    // Telemetry is logged before the run, so the entry is recorded even if run() throws.
    TelemetryLogger.INSTANCE.logRunTaskUnits(owner.taskContainer.getTaskType().getType(),taskName,true);
    owner.taskContainer.execute();
  }
  
}
