/*
 * Handles the schedule option buttons of the schedule dialog. When the on button is selected, it
 * clears the off button, disables the start picker and enables the name, units and date fields. In
 * every case it then runs the apply callback and updates the dialog.
 */
package app.tasks;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Text;

import t3.utils.swt.UiThread;

class ScheduleOptionListener extends SelectionAdapter {

  final Button onButton;
  final Button offButton;
  final DateTime startPicker;
  final Text nameText;
  final Combo typeCombo;
  final DateTime fromPicker;
  final DateTime toPicker;
  final Runnable onApply;
  final ScheduleEditorDialog controller;

  ScheduleOptionListener(ScheduleEditorDialog dialog, Button onScheduleButton, Button offScheduleButton,
      DateTime startpicker, Text scheduleName, Combo unitsCombo, DateTime dateFrom, DateTime dateTo, Runnable apply) {
    controller = dialog;
    onButton = onScheduleButton;
    offButton = offScheduleButton;
    startPicker = startpicker;
    nameText = scheduleName;
    typeCombo = unitsCombo;
    fromPicker = dateFrom;
    toPicker = dateTo;
    onApply = apply;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    if (onButton.getSelection()) {
      offButton.setSelection(false);
      startPicker.setEnabled(false);
      nameText.setEditable(true);
      nameText.setEnabled(true);
      typeCombo.setEnabled(true);
      fromPicker.setEnabled(true);
      toPicker.setEnabled(true);
      // OK is disabled when the name is empty or no unit is chosen. A disposed button is left
      // alone.
      if ((StringUtils.isEmpty(nameText.getText()) || typeCombo.getSelectionIndex()==-1)
          && !UiThread.isDisposed(controller.okButton))
        controller.okButton.setEnabled(false);
    }
    // These two calls run whether or not the on button is selected, apply before update.
    onApply.run();
    controller.update();
  }
  
}
