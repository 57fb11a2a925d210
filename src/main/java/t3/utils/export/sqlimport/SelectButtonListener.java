/*
 * Runs the owner's selectItems when the button is pressed, the same action the double-click select
 * listeners trigger.
 */
package t3.utils.export.sqlimport;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SelectButtonListener extends SelectionAdapter {
  final SqlImportPage owner;

  SelectButtonListener(SqlImportPage owner) {
    this.owner = owner;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    owner.selectItems();
  }
}
