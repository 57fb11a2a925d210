/*
 * Runs the owner's showDetails when the attached widget is selected, the same action the
 * double-click listeners take.
 */
package t3.utils.export.sqlimport;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ShowDetailsListener extends SelectionAdapter {
  final SqlImportPage owner;

  ShowDetailsListener(SqlImportPage owner) {
    this.owner = owner;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    owner.showDetails();
  }
}
