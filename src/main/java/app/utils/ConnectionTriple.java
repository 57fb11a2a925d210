/*
 * Holds a source, a target and a backup Connection3 together with the HelpEntry that owns them.
 * All four references are set once in the constructor and are not checked for null. The three
 * connections are read through getters, while same-package code reads the owner field directly.
 */
package app.utils;

import app.utils.connman.Connection3;

public class ConnectionTriple {
  
  private final Connection3 sourceConnection;

  private final Connection3 targetConnection;

  private final Connection3 backupConnection;

  final HelpEntry owner;

  public ConnectionTriple(HelpEntry owner, Connection3 sourceConnection,
      Connection3 targetConnection, Connection3 backupConnection) {
    this.owner = owner;
    this.sourceConnection = sourceConnection;
    this.targetConnection = targetConnection;
    this.backupConnection = backupConnection;
  }

  public Connection3 getSourceConnection() {
    return this.sourceConnection;
  }

  public Connection3 getTargetConnection() {
    return this.targetConnection;
  }

  public Connection3 getBackupConnection() {
    return this.backupConnection;
  }
}
