package app.tasks;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.telemetry.TelemetryLogger;

class TaskRunSelectionListener extends SelectionAdapter {

  final AlwaysUpdateListener owner;
  final String taskName;

  TaskRunSelectionListener(AlwaysUpdateListener dropdownSelectionListener,String name) {
    owner = dropdownSelectionListener;
    taskName = name;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    // Telemetry is logged before the run, so the entry is recorded even if run() throws.
    TelemetryLogger.INSTANCE.logRunTaskUnits(owner.task.getDescriptor().getType(),taskName,true);
    owner.task.run();
  }
  
}
