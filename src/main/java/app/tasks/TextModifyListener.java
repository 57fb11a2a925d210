/*
 * Reacts to edits in the schedule dialog's value text.
 */
package app.tasks;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Text;

import t3.utils.swt.UiThread;

class TextModifyListener implements ModifyListener {

  final Text valueText;
  final ScheduleEditorDialog controller;

  TextModifyListener(ScheduleEditorDialog controller, Text valueText) {
    this.controller = controller;
    this.valueText = valueText;
  }

  @Override
  public void modifyText(ModifyEvent e) {
    // With no type chosen, the dialog is not updated and OK is left as it is.
    if (controller.typeCombo.getSelectionIndex()==-1)
      return;
    controller.update();
    // After the update, an empty value disables OK unless the button is already disposed.
    if (StringUtils.isEmpty(valueText.getText()) && !UiThread.isDisposed(controller.okButton))
      controller.okButton.setEnabled(false);
  }
  
}
