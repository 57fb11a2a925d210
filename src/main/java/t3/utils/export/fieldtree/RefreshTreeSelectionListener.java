/*
 * Selection handler that calls the owner viewer's refresh whenever the attached control is
 * selected, ignoring the event details.
 */
package t3.utils.export.fieldtree;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RefreshTreeSelectionListener extends SelectionAdapter
{
  final FieldTreeViewer owner;

  RefreshTreeSelectionListener(FieldTreeViewer parent)
  {
    owner = parent;
  }

  public void widgetSelected(SelectionEvent e)
  {
    owner.refresh();
  }
}
