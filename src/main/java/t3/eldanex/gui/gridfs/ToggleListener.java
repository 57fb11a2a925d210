package t3.eldanex.gui.gridfs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Calls the owner's help step, then opens the metadata editor.
 */
class ToggleListener extends SelectionAdapter {

	final GridFsViewTab owner;
	
	ToggleListener(GridFsViewTab owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.openHelp();
		owner.editMetadata();
	}
}
