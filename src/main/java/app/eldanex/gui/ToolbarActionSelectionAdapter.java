/*
 * Selection listener that calls runToolbarAction on the owning data manager each time its toolbar
 * widget is selected.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ToolbarActionSelectionAdapter extends SelectionAdapter {
   final DataManager owner;

   ToolbarActionSelectionAdapter(DataManager dataManager) {
      this.owner = dataManager;
   }

   @Override
   public void widgetSelected(SelectionEvent e) {
      owner.runToolbarAction();
   }
}
