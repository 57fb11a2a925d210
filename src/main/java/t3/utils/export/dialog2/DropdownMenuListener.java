/*
 * Opens a pop-up menu directly under a toolbar item when that item is selected.
 */
package t3.utils.export.dialog2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolItem;

class DropdownMenuListener extends SelectionAdapter {
   final ToolItem toolItem;
   final Menu menu;
   final TargetOptionsPanel page;

   DropdownMenuListener(TargetOptionsPanel page, ToolItem toolItem, Menu menu) {
      this.page = page;
      this.toolItem = toolItem;
      this.menu = menu;
   }

   public void widgetSelected(SelectionEvent event) {
      Rectangle bounds = this.toolItem.getBounds();
      // Item bounds are relative to the toolbar, so the top-left corner is converted to display
      // coordinates; adding the item height puts the menu at its bottom edge, e.g. a 24-pixel item
      // places the menu 24 pixels below the item's top.
      Point location = this.toolItem.getParent().toDisplay(new Point(bounds.x, bounds.y));
      this.menu.setLocation(location.x, location.y + bounds.height);
      this.menu.setVisible(true);
   }
}
