package t3.eldanex.gui.datamasking.datamaskinggui.dialogs;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingDefaults;

/**
 * When the field loses focus, an empty value is set back to the default and an invalid one is
 * replaced by the editor's reading of it.
 */
class RandomMinFocusListener extends FocusAdapter {

    final SubtractNumberSubstitutionEditor editor;

    RandomMinFocusListener(SubtractNumberSubstitutionEditor editor) {
        this.editor = editor;
    }

    @Override
    public void focusLost(FocusEvent e) {
        if (StringUtils.isBlank(editor.randomMinText.getText())) {
            // A blank or whitespace-only field gets the default lower percentage back.
            editor.randomMinText.setText(Integer.toString(MaskingDefaults.DEFAULT_SUBTRACT_RANDOM_PERCENTAGE_1));
        } else {
            // The result is unused; the call is made so the editor puts a valid value back into
            // the field.
            editor.getSubtractRandomPercentage1();
        }
    }
}
