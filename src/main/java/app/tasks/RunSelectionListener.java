package app.tasks;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RunSelectionListener extends SelectionAdapter {

  final Runnable action;
  final TaskPanelController controller;

  RunSelectionListener(TaskPanelController taskPanelController, Runnable onRun) {
    controller = taskPanelController;
    action = onRun;
  }
  
  @Override
  public void widgetSelected(SelectionEvent e) {
    // Each selection runs the supplied action once; the event is not passed on.
    action.run();
  }
  
}
