/*
 * Selection listener that asks the data manager's app window to create a collection, passing the
 * fixed string "connectionTree" on every selection.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CreateCollectionListener extends SelectionAdapter {
   final DataManager dataManager;

   CreateCollectionListener(DataManager dataManager) {
      this.dataManager = dataManager;
   }

   @Override
   public void widgetSelected(SelectionEvent e) {
      dataManager.appWindow.createCollection("connectionTree");
   }
}
