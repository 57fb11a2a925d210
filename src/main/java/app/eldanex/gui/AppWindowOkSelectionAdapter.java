/*
 * Selection listener that forwards every widget selection to the owner's application window by
 * calling its dropSelectedCollections method.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class AppWindowOkSelectionAdapter extends SelectionAdapter {
   final DataManager owner;

   AppWindowOkSelectionAdapter(DataManager owner) {
      this.owner = owner;
   }

   @Override
   public void widgetSelected(SelectionEvent e) {
      owner.appWindow.dropSelectedCollections();
   }
}
