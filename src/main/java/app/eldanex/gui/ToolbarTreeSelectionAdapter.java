/*
 * Selection listener that calls onTreeAction on the owning data manager each time its widget is
 * selected.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ToolbarTreeSelectionAdapter extends SelectionAdapter {
   final DataManager owner;

   ToolbarTreeSelectionAdapter(DataManager owner) {
      this.owner = owner;
   }

   @Override
   public void widgetSelected(SelectionEvent e) {
      owner.onTreeAction();
   }
}
