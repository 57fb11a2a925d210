/*
 * Checkbox handler that enables the custom-text field to match the checkbox, then copies the
 * field's text into the form settings, or sets the setting to null when the field is disabled.
 */
package t3.utils.export.fieldtree;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CustomTextSelectionListener extends SelectionAdapter
{
  final MappingForm owner;

  CustomTextSelectionListener(MappingForm parent)
  {
    owner = parent;
  }

  public void widgetSelected(SelectionEvent e)
  {
    owner.customTextField.setEnabled(owner.customTextCheckbox.getSelection());
    if(owner.customTextField.getEnabled())
      owner.settings.customText = owner.customTextField.getText();
    else
      owner.settings.customText = null;
  }
}
