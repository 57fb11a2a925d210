/*
 * Flips the tab's sort order between 1 and -1, where any other value becomes 1, then refreshes the
 * tab's state and reloads the page with the new order.
 */
package t3.eldanex.gui.gridfs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SortDirectionListener extends SelectionAdapter {
	final GridFsViewTab owner;
	
	SortDirectionListener(GridFsViewTab owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(final SelectionEvent e) {
		owner.activateView();
		
		if (owner.sortOrder == 1) {
			owner.setSortOrder(-1);
		} else {
			owner.setSortOrder(1);				
		}
		owner.stateChanged();
		owner.reloadPage();
	}
}
