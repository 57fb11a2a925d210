/*
 * Opens data masking for the import, but only once a source connection exists and a non-blank
 * source table name is set; otherwise it shows a message asking for a table and stops.
 */
package t3.utils.export.sqlimport;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.dialogs.MessageDialogs;

class MaskingButtonListener extends SelectionAdapter {
  final SqlImportPage owner;

  MaskingButtonListener(SqlImportPage owner) {
    this.owner = owner;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    if (owner.sourceConnection == null
        || StringUtils.isBlank(owner.options.getSourceTableName())) {
      MessageDialogs.showMessage(
          owner.getShell(),
          "SQL Import - Data Masking",
          "Please select a source table first");
      return;
    }
    owner.openDataMasking();
  }
}
