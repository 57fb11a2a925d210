/*
 * Selection listener that calls trigger on the owning data manager each time its widget is
 * selected.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ToolbarTriggerSelectionAdapter extends SelectionAdapter {
   final DataManager owner;

   ToolbarTriggerSelectionAdapter(DataManager owner) {
      this.owner = owner;
   }

   @Override
   public void widgetSelected(SelectionEvent e) {
      owner.trigger();
   }
}
