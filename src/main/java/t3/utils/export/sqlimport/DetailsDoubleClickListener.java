/*
 * Opens the owner's details view on a mouse double-click, ignoring which button or position
 * produced it.
 */
package t3.utils.export.sqlimport;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class DetailsDoubleClickListener extends MouseAdapter {
  final SqlImportPage owner;

  DetailsDoubleClickListener(SqlImportPage owner) {
    this.owner = owner;
  }

  @Override
  public void mouseDoubleClick(MouseEvent e) {
    owner.showDetails();
  }
}
