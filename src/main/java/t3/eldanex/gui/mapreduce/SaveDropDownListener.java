/*
 * Handles a tool item that has a drop-down arrow. Every click first records the top-level tab as
 * the focus area. A click on the arrow opens the given menu just below the item, and a click on
 * the item itself saves the map-reduce tab through TabActions.
 */
package t3.eldanex.gui.mapreduce;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.actions.TabActions;
import app.utils.gui.FocusTarget;

class SaveDropDownListener extends SelectionAdapter {
	final ToolItem toolItem;
	final ToolBar toolBar;
	final Menu menu;
	final MapReduceTab mapReduceTab;

	SaveDropDownListener(MapReduceTab mapReduceTab, ToolItem toolItem, ToolBar toolBar, Menu menu) {
        super();
        this.mapReduceTab = mapReduceTab;
        this.toolItem = toolItem;
        this.toolBar = toolBar;
        this.menu = menu;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		mapReduceTab.focusArea = FocusTarget.TOP_LEVEL_TAB;

		if (e.detail == SWT.ARROW) {
			final Rectangle bounds = toolItem.getBounds();
			Point point = new Point(bounds.x, bounds.y + bounds.height);
			// The item's bounds are relative to the tool bar, so the point below it is mapped to
			// display coordinates for Menu.setLocation.
			point = toolBar.toDisplay(point);

			menu.setLocation(point.x, point.y);
			menu.setVisible(true);

		} else {
			TabActions.save(mapReduceTab);
		}
	}
}
