/*
 * Selection listener that, on every widget selection, calls confirm on the owner's application
 * window and ignores the event's details.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class AppWindowActionSelectionAdapter extends SelectionAdapter {
   final DataManager owner;

   AppWindowActionSelectionAdapter(DataManager owner) {
      this.owner = owner;
   }

   @Override
   public void widgetSelected(SelectionEvent e) {
      owner.appWindow.confirm();
   }
}
