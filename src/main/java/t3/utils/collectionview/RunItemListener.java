/*
 * Handles the run tool item. A click on its dropdown arrow opens the menu below the item; a click
 * on the item itself schedules the survey, selects the current selection at index 0 and logs that
 * a bookmark was run. Both paths first set the focus target to the top-level tab.
 */
package t3.utils.collectionview;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Menu;

import app.utils.gui.FocusTarget;
import t3.utils.survey.NpsSurveyManager;

class RunItemListener extends SelectionAdapter {

	final CollectionViewBase owner;
	final Menu menu;

	RunItemListener(CollectionViewBase owner, Menu menu) {
		this.owner = owner;
		this.menu = menu;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		owner.focusTarget = FocusTarget.TOP_LEVEL_TAB;
		if (event.detail == SWT.ARROW) {
			Rectangle b1 = owner.runItem.getBounds();
			// This is the item's bottom-left corner in toolbar coordinates; bounds of (40, 0, 30,
			// 24) give (40, 24). toDisplay then turns it into screen coordinates for the menu.
			Point p1 = new Point(b1.x, b1.y + b1.height);
			Point p2 = owner.mainToolBar.toDisplay(p1);
			menu.setLocation(p2.x, p2.y);
			menu.setVisible(true);
		} else {
			NpsSurveyManager.getInstance().scheduleSurvey();
			owner.select(owner.selection, 0);
			owner.logBookmarkExecuted();
		}
	}
}
