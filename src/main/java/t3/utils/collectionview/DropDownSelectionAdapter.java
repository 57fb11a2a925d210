/*
 * Handles clicks on the save tool item. The arrow part opens a context menu just below the item,
 * and the main part saves the query through the owner.
 */
package t3.utils.collectionview;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Menu;

import app.utils.gui.FocusTarget;

/* package */class DropDownSelectionAdapter extends SelectionAdapter
{
	final CollectionViewBase owner;
	final Menu contextMenu;

	/* package */DropDownSelectionAdapter(CollectionViewBase owner, Menu contextMenu)
	{
		super();
		this.owner = owner;
		this.contextMenu = contextMenu;
	}

	@Override
	public void widgetSelected(SelectionEvent event)
	{
		// Focus is set to the top-level tab before either action, including a plain save.
		this.owner.focusTarget = FocusTarget.TOP_LEVEL_TAB;
		if (event.detail == SWT.ARROW)
		{
			// Show the drop-down menu just below the tool item
			Rectangle itemBounds = this.owner.saveItem.getBounds();
			Point itemPoint = new Point(itemBounds.x, itemBounds.y + itemBounds.height);
			// The item's bounds are relative to the toolbar, so the point is converted to display
			// coordinates before the menu is placed.
			Point pt = this.owner.mainToolBar.toDisplay(itemPoint);
			this.contextMenu.setLocation(pt.x, pt.y);
			this.contextMenu.setVisible(true);
		}
		else
		{
			this.owner.saveQueryButton();
		}
	}
}
