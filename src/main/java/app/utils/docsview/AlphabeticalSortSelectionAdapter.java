/*
 * Switches the active tree view, table view, or both to alphabetical sort when a checkable context
 * menu item becomes checked; the same event source is read back as that menu item.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.gui.ContextMenuItem;

class AlphabeticalSortSelectionAdapter extends SelectionAdapter {
	
	final BaseDocsView view;

	AlphabeticalSortSelectionAdapter(BaseDocsView view) {
		this.view = view;
	}
	
	@Override
	public void widgetSelected(SelectionEvent event) {
		
        ContextMenuItem str = (ContextMenuItem) event.getSource();
		
		// Unchecking the item changes nothing, so the previous sort order stays until another
		// order is chosen.
		if (str.getSelection()) {
			if (view.isTreeViewActive())
				view.viewStack.getTreeView().setSortOrder(ColumnOrder.Alphabetical);	
			if (view.isTableViewActive())
				view.viewStack.getTableView().setSortOrder(ColumnOrder.Alphabetical);
		}
		
	}
	
}
