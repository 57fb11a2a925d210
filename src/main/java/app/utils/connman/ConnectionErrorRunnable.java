package app.utils.connman;

import t3.utils.gui.dialogs.MessageDialogs;

/** Reports a failed connection and notifies the target's listener. */
class ConnectionErrorRunnable implements Runnable {
  /**
   * Constructs a new instance with the specified connection target and style.
   *
   * @param target     the connection target
   * @param style      passed to the error dialog
   */
  ConnectionErrorRunnable(ConnectTask target, ConnectionException style) {
    this.target = target;
    this.style = style;
  }

  @Override
  public void run() {
    // Reports the failure before notifying the listener, so the dialog appears first.
    MessageDialogs.showErrorDetails(target.shell, "Connection Error", "Failed to connect to " + target.connection, style);
    // The listener still receives a fresh connection built from the same settings, even though the
    // connection failed.
    target.listener.connectionRefreshed(target.result, new Connection2(target.connection));
  }

  /** the connection target */
  final ConnectTask target;

  /** passed to the error dialog */
  final ConnectionException style;
}
