/*
 * On a double-click, asks the owner to select items through selectItems; the event itself is
 * ignored.
 */
package t3.utils.export.sqlimport;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class SelectAllListener extends MouseAdapter {
  final SqlImportPage owner;

  SelectAllListener(SqlImportPage owner) {
    this.owner = owner;
  }

  @Override
  public void mouseDoubleClick(MouseEvent e) {
    owner.selectItems();
  }
}
