/*
 * On selection, switches the output settings panel's option selector to the mode option. Unlike
 * the format listener, it leaves the combo unchanged.
 */
package app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.options.ModeOption;

class ModeSelectionListener extends SelectionAdapter {

    final OutputSettingsGroup panel;

    ModeSelectionListener(OutputSettingsGroup editor) {
        this.panel = editor;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        panel.optionSelector.select(ModeOption.INSTANCE);
    }
}
