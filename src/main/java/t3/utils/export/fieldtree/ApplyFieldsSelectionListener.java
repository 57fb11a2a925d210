/*
 * Button handler that gathers the owner viewer's entries, applies them back to the same viewer,
 * and then refreshes its view, in that order.
 */
package t3.utils.export.fieldtree;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ApplyFieldsSelectionListener extends SelectionAdapter
{
  final FieldTreeViewer owner;

  ApplyFieldsSelectionListener(FieldTreeViewer parent)
  {
    owner = parent;
  }

  public void widgetSelected(SelectionEvent e)
  {
    owner.applyEntries(owner.collectEntries());
    owner.updateView();
  }
}
