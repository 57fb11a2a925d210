package t3.eldanex.gui.datamasking.datamaskinggui.dialogs;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingDefaults;

/**
 * Set the value of the text box to default if the user accidentally deletes
 * values and selects another component.
 */
class DefaultValueFocusListener extends FocusAdapter 
{
    final ValueFieldEditor editor;
    
    DefaultValueFocusListener(ValueFieldEditor editor)
    {
        super();
        this.editor=editor;
    }
    
    @Override
    public void focusLost(FocusEvent event) 
    {
        // A blank value, including whitespace only, is replaced when focus leaves the field so it
        // is never left empty.
        if (StringUtils.isBlank(editor.textField.getText())) 
        {
            editor.textField.setText(Integer.toString(MaskingDefaults.DEFAULT_PERCENTAGE));
        }
    }
}
