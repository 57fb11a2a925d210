package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Despite its name, this adapter disconnects the selected entry of the panel.
 */
class ConnectSelectionAdapter extends SelectionAdapter {
   final ConnectionTreePanel target;

   ConnectSelectionAdapter(ConnectionTreePanel target) {
      this.target = target;
   }

   @Override
   public void widgetSelected(SelectionEvent e) {
      target.disconnectSelected();
   }
}
