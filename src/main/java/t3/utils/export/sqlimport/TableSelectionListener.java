/*
 * Lets the user pick the source table in a chooser dialog and passes it to the page, or clears the
 * table on request. If there is no source connection, it first tries loading one and returns
 * quietly if that fails.
 */
package t3.utils.export.sqlimport;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.window.Window;

import t3.eldanex.gui.mapping.TableChooserDialog;
import t3.veltavio.objects.ServerTable;

/**
 * Opens the table chooser and applies the selected source table.
 */
class TableSelectionListener implements t3.utils.export.connection2.TableSelectionListener {
  final SqlImportPage owner;

  TableSelectionListener(SqlImportPage owner) {
    this.owner = owner;
  }

  @Override
  public void onSelectTable() {
    if (owner.sourceConnection == null) {
      // try connection first
      owner.loadSourceTable();
    }

    if (owner.sourceConnection == null) {
      return;
    }

    TableChooserDialog tableChooser =
        new TableChooserDialog(owner.getShell(), owner.sourceConnection, false);
    tableChooser.setMessage(
        "Select the table to import");

    int result = tableChooser.open();
    if (Window.OK == result) {
      ServerTable selectedTable = tableChooser.getSelectedTable();
      if (selectedTable == null) {
        return;
      }
      // trimToNull turns " sales " into "sales" and a blank name into null; the full name is
      // passed untrimmed.
      String schema = StringUtils.trimToNull(selectedTable.getSchemaName());
      String table = StringUtils.trimToNull(selectedTable.getTableName());
      String name = selectedTable.getName();

      owner.selectTable(schema, table, name);
    }
    // Runs after a cancelled or confirmed dialog alike, but not when the chooser returns no table.
    owner.updateState();
  }

  @Override
  public void onUnsetTable() {
    owner.clearTable();
  }
}
