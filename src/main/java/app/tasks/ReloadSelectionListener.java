package app.tasks;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ReloadSelectionListener extends SelectionAdapter {

  final TaskPanelController controller;

  ReloadSelectionListener(TaskPanelController taskPanelController) {
    controller = taskPanelController;
  }
  
  @Override
  public void widgetSelected(SelectionEvent e) {
    // Each selection triggers a controller update; event details are not read.
    controller.update();
  }
  
}
