/*
 * Selection listener that calls connect on the target connection tree panel each time the widget
 * it is attached to is selected.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ConnectSelectedListener extends SelectionAdapter {
   final ConnectionTreePanel target;

   ConnectSelectedListener(ConnectionTreePanel target) {
      this.target = target;
   }

   @Override
   public void widgetSelected(SelectionEvent e) {
      target.connect();
   }
}
