/*
 * On selection, switches the panel's option selector to the format option and sets the combo to
 * the unit's current masking format.
 */
package app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.options.FormatOption;

class FormatSelectionListener extends SelectionAdapter {

    final OutputSettingsGroup panel;

    FormatSelectionListener(OutputSettingsGroup editor) {
        panel = editor;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        panel.optionSelector.select(FormatOption.INSTANCE);
        // Uses the format enum's ordinal as the combo index, so combo items must be listed in enum
        // declaration order.
        panel.combo.select(panel.unit.getMasking().getFormat().ordinal());
    }
}
