/*
 * Mouse listener that runs the supplied Runnable on every mouse-down of any button, so the action
 * fires on press rather than on release.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class MenuButtonMouseAdapter extends MouseAdapter {
   final Runnable action;

   final SourceChooser owner;

   MenuButtonMouseAdapter(SourceChooser owner, Runnable action) {
      this.owner = owner;
      this.action = action;
   }

   @Override
   public void mouseDown(MouseEvent e) {
      action.run();
   }
}
