/*
 * Reacts to a checkbox toggle by copying its selection into the enabled flag of the owner's import
 * options, then calls syncColumns and updateState on the owner, in that order.
 */
package t3.utils.export.sqlimport;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

class CheckboxListener extends SelectionAdapter {
  final SqlImportPage owner;
  final Button checkbox;

  CheckboxListener(SqlImportPage owner, Button checkbox) {
    this.owner = owner;
    this.checkbox = checkbox;
  }

  @Override
  public void widgetSelected(SelectionEvent event) {
    owner.options.getImportOptions().setEnabled(checkbox.getSelection());
    owner.syncColumns();
    owner.updateState();
  }
}
