/*
 * Ties the source connection's lifecycle to the page: connecting loads the source table, and
 * disconnecting clears it.
 */
package t3.utils.export.sqlimport;

import t3.utils.export.connection2.ConnectionListener;

class SourceActionListener implements ConnectionListener {
  final SqlImportPage owner;

  SourceActionListener(SqlImportPage owner) {
    this.owner = owner;
  }

  @Override
  public void onConnect() {
    owner.loadSourceTable();
  }

  @Override
  public void onDisconnect() {
    owner.clearSourceTable();
  }
}
