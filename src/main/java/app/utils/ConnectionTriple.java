package app.utils;

import t3.utils.connman.settings.ConnectionSettings;

/**
 * Holds the source, target and backup connection settings for one operation; each of them may be
 * null.
 */
public class ConnectionTriple {
  
  private final ConnectionSettings sourceConnection;

  private final ConnectionSettings targetConnection;

  private final ConnectionSettings backupConnection;

  /**
   * The settings are fixed at construction and have no setters.
   */
  final HelpEntry owner;

  public ConnectionTriple(HelpEntry owner, ConnectionSettings sourceConnection,
      ConnectionSettings targetConnection, ConnectionSettings backupConnection) {
    this.owner = owner;
    this.sourceConnection = sourceConnection;
    this.targetConnection = targetConnection;
    this.backupConnection = backupConnection;
  }

  public ConnectionSettings getSourceConnection() {
    return this.sourceConnection;
  }

  public ConnectionSettings getTargetConnection() {
    return this.targetConnection;
  }

  public ConnectionSettings getBackupConnection() {
    return this.backupConnection;
  }
}
