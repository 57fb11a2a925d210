/*
 * Passes a selection straight to the view tab's renameSelectedFile action, without activating the
 * view first.
 */
package t3.eldanex.gui.gridfs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RenameFileListener extends SelectionAdapter {
	
	final GridFsViewTab owner;

	RenameFileListener(GridFsViewTab owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.renameSelectedFile();
	}
}
