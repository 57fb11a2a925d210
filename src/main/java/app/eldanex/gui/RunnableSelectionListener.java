package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Runs the given action on every selection; the data manager is kept but not used here.
 */
class RunnableSelectionListener extends SelectionAdapter {
   final Runnable action;
   final DataManager dataManager;

   RunnableSelectionListener(DataManager dataManager, Runnable action) {
      this.dataManager = dataManager;
      this.action = action;
   }

   @Override
   public void widgetSelected(SelectionEvent e) {
      action.run();
   }
}
