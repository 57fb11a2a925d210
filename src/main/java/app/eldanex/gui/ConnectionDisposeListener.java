/*
 * Closes a connection when the widget this listener is attached to is disposed, tying the
 * connection's lifetime to that widget.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;

import app.utils.connman.Connection2;
import app.utils.connman.ConnectionConfig;

class ConnectionDisposeListener implements DisposeListener {

   final Connection2 connection;

   final ConnectionConfig connectionInfo;

   final AppWindow owner;

   ConnectionDisposeListener(AppWindow owner, Connection2 connection, ConnectionConfig connectionInfo) {
      this.owner = owner;
      this.connection = connection;
      this.connectionInfo = connectionInfo;
   }

   @Override
   public void widgetDisposed(DisposeEvent e) {
      // A null config skips the close, so such a connection stays open after disposal.
      if(connection != null && connectionInfo != null) {
         connection.close();
      }
   }
};
