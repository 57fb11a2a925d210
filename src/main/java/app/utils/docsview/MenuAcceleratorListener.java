/*
 * Keeps keyboard accelerators on a dropdown menu only while it is open: the view adds them when
 * the menu is shown, and hiding it resets every item's accelerator to 0, which means none.
 */
package app.utils.docsview;

import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import t3.utils.menus.DropdownMenuListener;

class MenuAcceleratorListener implements DropdownMenuListener {

	final BaseDocsView view;
	
	MenuAcceleratorListener(BaseDocsView docView) {
		this.view = docView;
	}
	
	@Override
	public void menuShown(Menu dropdown) {
		view.addAccelerators(dropdown);
	}
	
	@Override
	public void menuHidden(Menu dropdown) {
		// Remove accelerators from the dropdown menu items
		for (MenuItem mi : dropdown.getItems()) {
			mi.setAccelerator(0);
		}
	}
	
}
