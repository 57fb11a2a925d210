/*
 * Selection listener that calls open on the owning data manager each time its widget is selected.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ToolbarOpenSelectionAdapter extends SelectionAdapter {
   final DataManager owner;

   ToolbarOpenSelectionAdapter(DataManager owner) {
      this.owner = owner;
   }

   @Override
   public void widgetSelected(SelectionEvent e) {
      owner.open();
   }
}
