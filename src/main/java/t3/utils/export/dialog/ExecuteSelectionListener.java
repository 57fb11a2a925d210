/*
 * Runs the export unit dialog's execute method on each selection event of the widget it is
 * attached to.
 */
package t3.utils.export.dialog;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ExecuteSelectionListener extends SelectionAdapter {
	final ExportUnitDialog owner;

	ExecuteSelectionListener(ExportUnitDialog owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.execute();
	}
}
