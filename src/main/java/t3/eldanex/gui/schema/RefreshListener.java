package t3.eldanex.gui.schema;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RefreshListener extends SelectionAdapter {
	
	final SchemaListView owner;

	RefreshListener(SchemaListView owner) {
		super();
		this.owner = owner;
	}

	/**
	 * Reloads the owning list view.
	 */
	public void widgetSelected(SelectionEvent e) {
		owner.refresh();
	}
}
