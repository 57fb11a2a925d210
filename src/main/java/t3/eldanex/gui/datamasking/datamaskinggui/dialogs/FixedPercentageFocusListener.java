package t3.eldanex.gui.datamasking.datamaskinggui.dialogs;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingDefaults;

/**
 * When the field loses focus, an empty value is set back to the default and an invalid one is
 * replaced by the editor's reading of it.
 */
class FixedPercentageFocusListener extends FocusAdapter {

    final SubtractNumberSubstitutionEditor editor;

    FixedPercentageFocusListener(SubtractNumberSubstitutionEditor editor) {
        this.editor = editor;
    }

    @Override
    public void focusLost(FocusEvent e) {
        if (StringUtils.isBlank(editor.percentageText.getText())) {
            // A blank or whitespace-only field gets the default percentage back.
            editor.percentageText.setText(Integer.toString(MaskingDefaults.DEFAULT_SUBTRACT_FIXED_PERCENTAGE));
        } else {
            // The result is unused; the call is made so the editor puts a valid percentage back
            // into the field.
            editor.getSubtractFixedPercentage();
        }
    }
}
