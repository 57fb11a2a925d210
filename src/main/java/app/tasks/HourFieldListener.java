/*
 * Reacts to a selection on the hour controls of a ScheduleEditorDialog. It clears an out-of-range
 * value, refreshes the dialog's controls, and then disables OK when the check box is on but the
 * value or the combo choice is missing.
 */
package app.tasks;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Text;

import t3.utils.swt.UiThread;

class HourFieldListener extends SelectionAdapter {
    final Combo valueCombo;
    final Text valueText;
    final Button checkBox;
    final ScheduleEditorDialog owner;

    HourFieldListener(final ScheduleEditorDialog dialog, final Combo valueCombo, final Text valueText, final Button checkBox) {
        this.owner = dialog;
        this.valueCombo = valueCombo;
        this.valueText = valueText;
        this.checkBox = checkBox;
    }

    @Override
    public void widgetSelected(SelectionEvent selectionEvent) {
        // With combo index 1 selected, a value above 23 is cleared: 25 becomes empty while 23
        // stays, and text that is not an integer, such as 'abc', is left as it is.
        if (valueCombo.getSelectionIndex() == 1) {
            try {
                if (Integer.valueOf(valueText.getText()).intValue() > 23) {
                    valueText.setText("");
                }
            } catch (NumberFormatException ex) {
                //Do nothing...
            }
        }

        owner.updateControls();

        // This check runs after updateControls, so disabling OK here overrides whatever state that
        // call left. Disposal is tested first so a closed dialog's button is never touched.
        if(checkBox.getSelection() && (StringUtils.isEmpty(valueText.getText()) || valueCombo.getSelectionIndex() == -1) &&
            !UiThread.isDisposed(owner.okButton)) {
            owner.okButton.setEnabled(false);
        }
    }
}
