/*
 * Selection listener that forwards every selection event to the panel's disconnectSelected method
 * and ignores the event's contents.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Disconnects the selected entry of the panel.
 */
class DisconnectSelectedListener extends SelectionAdapter {
   final ConnectionTreePanel target;

   DisconnectSelectedListener(ConnectionTreePanel target) {
      this.target = target;
   }

   @Override
   public void widgetSelected(SelectionEvent e) {
      target.disconnectSelected();
   }
}
