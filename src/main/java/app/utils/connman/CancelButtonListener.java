/*
 * Closes the owning ConnectionListPanel's dialog, passing false, whenever its widget is selected.
 */
package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CancelButtonListener extends SelectionAdapter {
   final ConnectionListPanel owner;

   CancelButtonListener(ConnectionListPanel panel) {
      super();
      this.owner = panel;
   }

   public void widgetSelected(SelectionEvent e) {
      this.owner.closeDialog(false);
   }
}
