package t3.utils.export.sqlimport;

import t3.utils.export.selection.SourceConnectionListener;

/**
 * Loads the source table on connect and clears it on disconnect.
 */
class SourceActionListener implements SourceConnectionListener {
  final PageReporter owner;

  SourceActionListener(PageReporter owner) {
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
