/*
 * Selection listener that asks the owner's application window to run a source operation of kind
 * RESCHEMA on each selection.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.tasks.ScheduledTask;

class ReschemaSelectionAdapter extends SelectionAdapter {
   final DataManager owner;

   ReschemaSelectionAdapter(DataManager owner) {
      this.owner = owner;
   }

   @Override
   public void widgetSelected(SelectionEvent e) {
      owner.appWindow.runOperationFromSource(ScheduledTask.RESCHEMA);
   }
}
