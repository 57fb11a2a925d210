/*
 * On selection, updates the schedule dialog first and then has the dialog update the given label.
 */
package app.tasks;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Label;

class RefreshLabelListener extends SelectionAdapter {

  final Label label;
  final ScheduleEditorDialog controller;

  RefreshLabelListener(ScheduleEditorDialog dialog, Label label) {
    controller = dialog;
    this.label = label;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    controller.update();
    controller.updateLabel(label);
  }
  
}
