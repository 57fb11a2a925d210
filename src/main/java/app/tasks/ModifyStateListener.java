/*
 * Reacts to text edits in a ScheduleEditorDialog field. It refreshes the dialog's controls once a
 * mode is chosen, then disables OK when the check box is on and the value text is empty or no
 * combo entry is selected.
 */
package app.tasks;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Text;

import t3.utils.swt.UiThread;

class ModifyStateListener implements ModifyListener {
    final Button checkBox;
    final Text valueText;
    final Combo valueCombo;
    final ScheduleEditorDialog owner;

    ModifyStateListener(final ScheduleEditorDialog dialog, final Button checkBox, final Text valueText,
                        final Combo valueCombo) {
        this.owner = dialog;
        this.checkBox = checkBox;
        this.valueText = valueText;
        this.valueCombo = valueCombo;
    }

    @Override
    public void modifyText(final ModifyEvent modifyEvent) {
        // While modeCombo has no selection (index -1), updateControls is skipped, but the OK check
        // below still runs.
        if (owner.modeCombo.getSelectionIndex() != -1) {
            owner.updateControls();
        }

        if(checkBox.getSelection() && (StringUtils.isEmpty(valueText.getText()) || valueCombo.getSelectionIndex() == -1) &&
            !UiThread.isDisposed(owner.okButton)) {
            owner.okButton.setEnabled(false);
        }
    }
}
