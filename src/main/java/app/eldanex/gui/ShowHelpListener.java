package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Opens help through the navigator of the owner's app window.
 */
class ShowHelpListener extends SelectionAdapter {
   final ToolbarOwner owner;

   ShowHelpListener(ToolbarOwner owner) {
      this.owner = owner;
   }

   @Override
   public void widgetSelected(SelectionEvent e) {
      owner.appWindow.getNavigator().showHelp();
   }
}
