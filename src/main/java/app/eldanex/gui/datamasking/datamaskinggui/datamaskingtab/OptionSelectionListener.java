/*
 * On selection, switches the masking editor panel's option selector to the value option. Nothing
 * else is changed.
 */
package app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.options.ValueOption;

class OptionSelectionListener extends SelectionAdapter {

    final MaskingEditorPanel host;

    OptionSelectionListener(MaskingEditorPanel panel) {
        this.host = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        host.optionSelector.select(ValueOption.INSTANCE);
    }
}
