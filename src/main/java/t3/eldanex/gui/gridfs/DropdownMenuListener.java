/*
 * Shows a menu just below a toolbar dropdown item, after activating the owning view. The item's
 * bounds are relative to the toolbar, so the anchor point is converted to display coordinates
 * before the menu is placed.
 */
package t3.eldanex.gui.gridfs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

class DropdownMenuListener extends SelectionAdapter {
	
	final GridFsViewTab owner;
	final ToolItem dropdownItem;
	final ToolBar toolBar;
	final Menu menu;

	DropdownMenuListener(GridFsViewTab owner, ToolItem dropdownItem, ToolBar toolBar, Menu menu) {
		this.owner = owner;
		this.dropdownItem = dropdownItem;
		this.toolBar = toolBar;
		this.menu = menu;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.activateView();
		
		Rectangle itemBounds = dropdownItem.getBounds();
	    // The anchor is the item's bottom-left corner: bounds x=10, y=2, height=22 give toolbar
	    // point (10, 24).
	    Point location = new Point(itemBounds.x, itemBounds.y + itemBounds.height);
	    // Menu.setLocation expects display coordinates, not toolbar-relative ones.
	    location = toolBar.toDisplay(location);

	    menu.setLocation(location.x, location.y);
	    menu.setVisible(true);		
	}
}
