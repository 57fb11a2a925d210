/*
 * Rebuilds a menu each time it opens: every current item is disposed, then the view tab refills
 * the menu, so its entries match the tab's state at that moment.
 */
package t3.eldanex.gui.gridfs;

import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

class MenuRebuildListener extends MenuAdapter {

	final GridFsViewTab owner;
	final Menu menu;
	
	MenuRebuildListener(GridFsViewTab owner, Menu menu) {
		this.owner = owner;
		this.menu = menu;
	}

	@Override
	public void menuShown(MenuEvent e) {
		// Without this disposal, each opening would add another copy of every entry.
		for (MenuItem item : menu.getItems()) {
			item.dispose();
		}
		
		owner.fillContextMenu(menu);			
	}
}
