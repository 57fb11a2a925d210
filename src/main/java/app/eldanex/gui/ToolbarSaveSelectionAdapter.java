/*
 * Selection listener that calls save on the owning data manager each time its widget is selected.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ToolbarSaveSelectionAdapter extends SelectionAdapter {
   final DataManager owner;

   ToolbarSaveSelectionAdapter(DataManager owner) {
      this.owner = owner;
   }

   @Override
   public void widgetSelected(SelectionEvent e) {
      owner.save();
   }
}
