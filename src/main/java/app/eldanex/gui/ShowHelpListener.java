/*
 * On each selection, asks the owner's app window navigator to show help; the event's details play
 * no part.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ShowHelpListener extends SelectionAdapter {
   final WindowHost owner;

   ShowHelpListener(WindowHost owner) {
      this.owner = owner;
   }

   @Override
   public void widgetSelected(SelectionEvent e) {
      owner.appWindow.getNavigator().showHelp();
   }
}
