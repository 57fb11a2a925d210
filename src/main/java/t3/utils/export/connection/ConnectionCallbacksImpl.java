/*
 * Connection callbacks for a ConnectionChoiceListener: the primary action opens the application's
 * connect dialog and passes the chosen connection on, and the secondary action resets the target.
 */
package t3.utils.export.connection;

import app.eldanex.gui.AppWindow;
import app.utils.connman.Connection2;
import t3.utils.export.connection2.ConnectionCallbacks;

class ConnectionCallbacksImpl implements ConnectionCallbacks {

  final ConnectionChoiceListener target;

  ConnectionCallbacksImpl(ConnectionChoiceListener target) {
    this.target = target;
  }

  @Override
  public void handlePrimary() {
    Connection2 conn = AppWindow.getInstance().getMongoDbApp().openConnectDialog(false);
    // A null result from the dialog leaves the target unchanged.
    if (conn != null) {
      target.setConnection(conn);
    }
  }

  @Override
  public void handleSecondary() {
    target.reset();
  }
}
