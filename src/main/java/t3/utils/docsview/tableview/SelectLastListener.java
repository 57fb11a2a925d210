/*
 * On each widget selection, sets the table model's selection to its last item, or to a null item
 * when the model has none.
 */
package t3.utils.docsview.tableview;

import com.google.common.collect.Iterables;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SelectLastListener extends SelectionAdapter {

	final TableEventHandler owner;

	SelectLastListener(TableEventHandler owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.table.model.setSelection(owner.table.model
			.getSelectionBuilder()
			.withItem(Iterables.getLast(owner.table.model.getItems(), null)));
	}

}
