/*
 * Enumerates the column kinds of the connection list.
 */
package app.utils.connman;

public enum ConnectionColumn {
      NAME,
      SERVER,
      SECURITY,
      LAST_ACCESSED,
      QUICK_CONNECT_SHORTCUT;
  }
