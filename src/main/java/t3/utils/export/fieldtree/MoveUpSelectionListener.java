/*
 * Selection handler that forwards a click straight to the owner panel's moveUp, with no enablement
 * check of its own, unlike the keyboard shortcut path.
 */
package t3.utils.export.fieldtree;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class MoveUpSelectionListener extends SelectionAdapter
{
  final AbstractFieldTreePanel owner;

  MoveUpSelectionListener(AbstractFieldTreePanel parent)
  {
    owner = parent;
  }

  public void widgetSelected(SelectionEvent e)
  {
    owner.moveUp();
  }
}
