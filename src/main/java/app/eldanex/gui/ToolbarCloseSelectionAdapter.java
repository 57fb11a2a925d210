/*
 * Selection listener that calls close on the owning data manager each time its widget is selected.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ToolbarCloseSelectionAdapter extends SelectionAdapter {
   final DataManager owner;

   ToolbarCloseSelectionAdapter(DataManager owner) {
      this.owner = owner;
   }

   @Override
   public void widgetSelected(SelectionEvent e) {
      owner.close();
   }
}
