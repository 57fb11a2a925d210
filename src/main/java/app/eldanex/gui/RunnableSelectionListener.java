package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Runs the given action on every selection; the data manager is kept but not used here. Built from
 * a SourceChooser, it runs the chooser's callback, read at click time, not at construction.
 */
class RunnableSelectionListener extends SelectionAdapter {
   final Runnable action;
   final DataManager dataManager;
   final SourceChooser gui;

   RunnableSelectionListener(DataManager dataManager, Runnable action) {
      this.dataManager = dataManager;
      this.action = action;
      this.gui = null;
   }

   RunnableSelectionListener(SourceChooser chooser) {
      this.dataManager = null;
      this.action = null;
      this.gui = chooser;
   }

   @Override
   public void widgetSelected(SelectionEvent e) {
      if (gui != null) {
         if (gui.callback != null) {
            gui.callback.run();
         }
         return;
      }
      action.run();
   }
}
