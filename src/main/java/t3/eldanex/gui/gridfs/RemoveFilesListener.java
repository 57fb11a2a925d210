/*
 * Passes a selection straight to the view tab's removeFiles action, without activating the view
 * first.
 */
package t3.eldanex.gui.gridfs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RemoveFilesListener extends SelectionAdapter {

	final GridFsViewTab owner;
	
	RemoveFilesListener(GridFsViewTab owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.removeFiles();
	}
}
