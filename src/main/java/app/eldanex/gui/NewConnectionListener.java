/*
 * On each selection, calls openConnectDialog(true) on the object that the app window's
 * getMongoDbApp() returns; the event itself is ignored.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class NewConnectionListener extends SelectionAdapter {
   final DataManager dataManager;

   NewConnectionListener(DataManager dataManager) {
      this.dataManager = dataManager;
   }

   @Override
   public void widgetSelected(SelectionEvent e) {
      dataManager.appWindow.getMongoDbApp().openConnectDialog(true);
   }
}
