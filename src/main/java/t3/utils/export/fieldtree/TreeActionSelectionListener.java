/*
 * Selection handler that runs the owner viewer's tree action on every selection event, passing no
 * event data along.
 */
package t3.utils.export.fieldtree;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class TreeActionSelectionListener extends SelectionAdapter
{
  final FieldTreeViewer owner;

  TreeActionSelectionListener(FieldTreeViewer parent)
  {
    owner = parent;
  }

  public void widgetSelected(SelectionEvent e)
  {
    owner.runTreeAction();
  }
}
