/*
 * Selection handler that feeds the owner viewer's collected entries back into applyEntries, then
 * calls updateView so the display follows the applied state.
 */
package t3.utils.export.fieldtree;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ApplySelectionListener extends SelectionAdapter
{
  final FieldTreeViewer owner;

  ApplySelectionListener(FieldTreeViewer parent)
  {
    owner = parent;
  }

  public void widgetSelected(SelectionEvent e)
  {
    owner.applyEntries(owner.collectEntries());
    owner.updateView();
  }
}
