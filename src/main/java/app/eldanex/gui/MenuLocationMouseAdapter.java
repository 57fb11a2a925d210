/*
 * On mouse-down, opens the menu just below the owner's anchor control, aligned with its left edge.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Menu;

class MenuLocationMouseAdapter extends MouseAdapter {
   final Menu menu;

   final SourceChooser owner;

   MenuLocationMouseAdapter(SourceChooser owner, Menu menu) {
      this.owner = owner;
      this.menu = menu;
   }

   @Override
   public void mouseDown(MouseEvent e) {
      Rectangle bounds = owner.anchor.getBounds();
      // The anchor's bounds are relative to its parent, so the parent converts the top-left corner
      // to screen coordinates. Example: an anchor at (10,5) with height 20 maps to (310,205) and
      // puts the menu at (310,225).
      Point location = owner.anchor.getParent().toDisplay(new Point(bounds.x, bounds.y));
      menu.setLocation(location.x, location.y + bounds.height);
      menu.setVisible(true);
   }
}
