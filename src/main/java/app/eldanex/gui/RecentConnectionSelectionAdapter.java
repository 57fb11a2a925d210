/*
 * Selection listener for one recent-connection entry. It logs a toolbar drop-down telemetry event,
 * then connects the stored connection through the static GlobalToolBar window in RECENT_CONNECTION
 * mode.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.connman.Connection3;
import app.utils.connman.ConnectionMode;
import t3.utils.telemetry.TelemetryLogger;

class RecentConnectionSelectionAdapter extends SelectionAdapter {
   final Connection3 connection;

   RecentConnectionSelectionAdapter(Connection3 connection) {
      this.connection = connection;
   }

   @Override
   public void widgetSelected(SelectionEvent e) {
      // Logging comes first, so the event is recorded even if connecting throws.
      TelemetryLogger.INSTANCE.logOpenedConnectionFromToolbarDropDown();
      GlobalToolBar.appWindow.getMongoDbApp().connectNodeFor(connection, true, ConnectionMode.RECENT_CONNECTION);
   }
}
