/*
 * Callback that receives the Connection2 that has just closed.
 */
package app.utils.connman;

public interface ConnectionListener {
  void onConnectionClosed(Connection2 connection);
}
