/*
 * Calls the owner viewer's refreshMenu each time the attached menu is shown, before the user sees
 * its items.
 */
package t3.utils.export.fieldtree;

import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;

class MenuShownListener extends MenuAdapter
{
  final FieldTreeViewer owner;

  MenuShownListener(FieldTreeViewer parent)
  {
    owner = parent;
  }

  public void menuShown(MenuEvent e)
  {
    owner.refreshMenu();
  }
}
