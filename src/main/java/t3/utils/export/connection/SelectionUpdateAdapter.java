/*
 * On selection, copies the selector's current selection into the owner's options, then refreshes
 * the labels and updates the state.
 */
package t3.utils.export.connection;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SelectionUpdateAdapter
		extends
			SelectionAdapter {
	final ImportNodeOwner owner;

	SelectionUpdateAdapter(ImportNodeOwner owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent evt) {
		owner.options.selectedItem = owner.selector.getSelection();
		owner.refreshLabels();
		owner.updateState();
	}
}
