/*
 * Maps the sort combo's index to the tab's sort field: 0 turns sorting off, and 1 to 4 choose
 * name, size, id and upload date, in that order.
 */
package t3.eldanex.gui.gridfs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Combo;

import t3.utils.gridfs.ColumnType;

class SortComboListener extends SelectionAdapter {

	final GridFsViewTab owner;
	final Combo combo;

	SortComboListener(GridFsViewTab owner, Combo combo) {
		this.owner = owner;
		this.combo = combo;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		owner.activateView();
		
		switch (combo.getSelectionIndex()) {
		case 0:
			owner.sortField = null;
			break;
		case 1:
			owner.sortField = ColumnType.NAME;
			break;
		case 2:
			owner.sortField = ColumnType.SIZE;
			break;
		case 3:
			owner.sortField = ColumnType.ID;
			break;
		case 4:
			owner.sortField = ColumnType.UPLOAD_DATE;
			break;
		// Any other index, including -1 when nothing is selected, keeps the previous sort field.
		default:
			break;
		}
		// The page reloads only when there is a connection; with none, the choice is just
		// recorded.
		if (owner.getConnection() != null) {
			owner.reloadPage();					
		}
	}
}
