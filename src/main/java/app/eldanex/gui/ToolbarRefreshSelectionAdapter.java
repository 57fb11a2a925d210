/*
 * Selection listener that calls refreshAll on the owning data manager each time its widget is
 * selected.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ToolbarRefreshSelectionAdapter extends SelectionAdapter {
   final DataManager owner;

   ToolbarRefreshSelectionAdapter(DataManager dataManager) {
      this.owner = dataManager;
   }

   @Override
   public void widgetSelected(SelectionEvent e) {
      owner.refreshAll();
   }
}
