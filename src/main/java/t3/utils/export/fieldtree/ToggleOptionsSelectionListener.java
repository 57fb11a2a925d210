/*
 * Checkbox handler that enables or disables both option controls to match the checkbox and records
 * the same boolean in the form settings, so the settings follow the visible state.
 */
package t3.utils.export.fieldtree;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ToggleOptionsSelectionListener extends SelectionAdapter
{
  final MappingForm owner;

  ToggleOptionsSelectionListener(MappingForm parent)
  {
    owner = parent;
  }

  public void widgetSelected(SelectionEvent e)
  {
    owner.firstOptionControl.setEnabled(owner.enableOptionsCheckbox.getSelection());
    owner.secondOptionControl.setEnabled(owner.enableOptionsCheckbox.getSelection());
    owner.settings.optionsEnabled = owner.enableOptionsCheckbox.getSelection();
  }
}
