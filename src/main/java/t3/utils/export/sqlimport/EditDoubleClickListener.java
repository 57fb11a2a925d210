/*
 * Handles a double-click by calling the owner's showDetails, the same action the details and
 * preview double-click listeners take.
 */
package t3.utils.export.sqlimport;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class EditDoubleClickListener extends MouseAdapter {
  final SqlImportPage owner;

  EditDoubleClickListener(SqlImportPage owner) {
    this.owner = owner;
  }

  @Override
  public void mouseDoubleClick(MouseEvent e) {
    owner.showDetails();
  }
}
