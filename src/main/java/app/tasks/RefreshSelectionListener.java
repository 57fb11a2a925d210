package app.tasks;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RefreshSelectionListener extends SelectionAdapter {

  final TaskPanelController controller;

  RefreshSelectionListener(TaskPanelController taskPanelController) {
    controller = taskPanelController;
  }
  
  @Override
  public void widgetSelected(SelectionEvent e) {
    // Each selection only re-runs the controller's update; the event is not read.
    controller.update();
  }
  
}
