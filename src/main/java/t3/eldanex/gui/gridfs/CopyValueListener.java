/*
 * Passes a selection straight to the view tab's copyValue action; unlike the tool listeners, it
 * does not activate the view first.
 */
package t3.eldanex.gui.gridfs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CopyValueListener extends SelectionAdapter {
	
	final GridFsViewTab owner;

	CopyValueListener(GridFsViewTab owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.copyValue();
	}
}
