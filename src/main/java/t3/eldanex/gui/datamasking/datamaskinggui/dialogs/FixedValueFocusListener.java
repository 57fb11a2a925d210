package t3.eldanex.gui.datamasking.datamaskinggui.dialogs;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingDefaults;

/**
 * When the field loses focus, an empty value is set back to the default and an invalid one is
 * replaced by the editor's reading of it.
 */
class FixedValueFocusListener extends FocusAdapter {

    final FixedNumberSubstitutionEditor editor;

    FixedValueFocusListener(FixedNumberSubstitutionEditor editor) {
        this.editor = editor;
    }

    @Override
    public void focusLost(FocusEvent e) {
        if (StringUtils.isBlank(editor.valueText.getText())) {
            editor.valueText.setText(Integer.toString((int) MaskingDefaults.DEFAULT_NUMERIC_SUBSTITUTION_VALUE));
        } else {
            editor.getNumericSubstitutionValue();
        }
    }
}
