package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Triggers a data manager refresh on every selection, or reloads the connection tree panel it was
 * built with.
 */
class RefreshListener extends SelectionAdapter {
   final DataManager dataManager;
   final ConnectionTreePanel listView;

   RefreshListener(DataManager dataManager) {
      this.dataManager = dataManager;
      this.listView = null;
   }

   RefreshListener(ConnectionTreePanel listView) {
      this.dataManager = null;
      this.listView = listView;
   }

   @Override
   public void widgetSelected(SelectionEvent e) {
      if (listView != null) {
         listView.refresh();
         return;
      }
      dataManager.refresh();
   }
}
