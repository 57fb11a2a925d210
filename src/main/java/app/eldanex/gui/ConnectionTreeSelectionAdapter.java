/*
 * Selection listener that calls openSqlQuery on the owner's application window with the fixed
 * string "connectionTree" as its argument.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ConnectionTreeSelectionAdapter extends SelectionAdapter {
   final DataManager owner;

   ConnectionTreeSelectionAdapter(DataManager owner) {
      this.owner = owner;
   }

   @Override
   public void widgetSelected(SelectionEvent e) {
      owner.appWindow.openSqlQuery("connectionTree");
   }
}
