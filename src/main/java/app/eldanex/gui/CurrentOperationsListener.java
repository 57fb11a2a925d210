/*
 * Selection listener that either cancels the navigator's running work or opens the
 * current-operations view for the active connection tab.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.ar.tabs.ConnectionTabContent;
import t3.utils.ar.tabs.TabContent;

class CurrentOperationsListener extends SelectionAdapter {
   final WindowHost window;

   CurrentOperationsListener(WindowHost window) {
      this.window = window;
   }

   @Override
   public void widgetSelected(SelectionEvent e) {
      // While the navigator is busy, a click cancels its work and opens nothing.
      if (window.appWindow.getNavigator().isBusy()) {
         window.appWindow.getNavigator().cancel();
         return;
      }
      TabContent content = window.containerSupplier.get().getCurrentContent();
      // Only connection tabs supply the connection, database and collection the view needs; other
      // tabs are ignored.
      if (!(content instanceof ConnectionTabContent)) {
         return;
      }
      ConnectionTabContent connectionTab = (ConnectionTabContent) content;
      window.appWindow.openCurrentOps(window.containerSupplier.get(), connectionTab.getConnection(),
            connectionTab.getDatabaseName(), connectionTab.getCollectionName());
   }
}
