/*
 * Pops the menu up directly under the open-query-in tool item. It takes the bottom-left corner of
 * the item's bounds, so bounds of (80, 2, 30, 22) give (80, 24), and turns that point from toolbar
 * into screen coordinates.
 */
package t3.utils.collectionview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Menu;

class ShowMenuBelowListener extends SelectionAdapter {

	final CollectionViewBase owner;
	final Menu menu;

	ShowMenuBelowListener(CollectionViewBase owner, Menu menu) {
		this.owner = owner;
		this.menu = menu;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		Rectangle b1 = owner.openQueryInItem.getBounds();
		Point p1 = new Point(b1.x, b1.y + b1.height);
		Point p2 = owner.mainToolBar.toDisplay(p1);
		menu.setLocation(p2.x, p2.y);
		menu.setVisible(true);
	}
}
