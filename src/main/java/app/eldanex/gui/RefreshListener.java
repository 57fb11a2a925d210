package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Triggers a data manager refresh on every selection.
 */
class RefreshListener extends SelectionAdapter {
   final DataManager dataManager;

   RefreshListener(DataManager dataManager) {
      this.dataManager = dataManager;
   }

   @Override
   public void widgetSelected(SelectionEvent e) {
      dataManager.refresh();
   }
}
