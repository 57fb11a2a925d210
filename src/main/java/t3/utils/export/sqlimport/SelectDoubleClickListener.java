/*
 * Calls the owner's selectItems on a mouse double-click, wherever it happened and whichever button
 * was used.
 */
package t3.utils.export.sqlimport;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class SelectDoubleClickListener extends MouseAdapter {
  final SqlImportPage owner;

  SelectDoubleClickListener(SqlImportPage owner) {
    this.owner = owner;
  }

  @Override
  public void mouseDoubleClick(MouseEvent e) {
    owner.selectItems();
  }
}
