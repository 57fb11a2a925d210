/*
 * Validates the schedule dialog when the units combo changes: it clears an out-of-range value for
 * the second unit, updates the dialog, and disables OK when the value is empty or no unit is
 * chosen.
 */
package app.tasks;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Text;

import t3.utils.swt.UiThread;

class ComboTextValidationListener extends SelectionAdapter {

  final Combo typeCombo;
  final Text valueText;
  final ScheduleEditorDialog controller;

  ComboTextValidationListener(ScheduleEditorDialog dialog, Combo unitsCombo,
      Text clockText) {
    controller = dialog;
    typeCombo = unitsCombo;
    valueText = clockText;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    // with the second unit selected, values above 23 are cleared
    if (typeCombo.getSelectionIndex()==1) {
      try {
        // For example, "30" parses to 30 and is cleared, while "12" stays.
        int clockMinutes = Integer.valueOf(valueText.getText()).intValue();
        if (clockMinutes>23)
          valueText.setText("");
      } catch (NumberFormatException fmt) {
        // not a number: the text is left as it is
      }
    }
    // The check runs after update, so a disabled OK is the last state set here. The dispose check
    // keeps the code from touching the button of a closed dialog.
    controller.update();
    if ((StringUtils.isEmpty(valueText.getText()) || typeCombo.getSelectionIndex()==-1) 
        && !UiThread.isDisposed(controller.okButton))
      controller.okButton.setEnabled(false);
  }
  
}
