/*
 * When the editor's value field loses focus holding only whitespace or nothing, the default
 * substitution text is put back, so leaving the field blank does not stick.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.dialogs;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingDefaults;

class BlankTextResetListener extends FocusAdapter
{
	final DefaultValueEditor editor;

	BlankTextResetListener(DefaultValueEditor parent) {this.editor = parent;}

	@Override
	public void focusLost(FocusEvent fe)
	{
		if(StringUtils.isBlank(editor.valueText.getText()))
		{
			editor.valueText.setText(MaskingDefaults.DEFAULT_SUBSTITUTION_TEXT);
		}
	}

}
