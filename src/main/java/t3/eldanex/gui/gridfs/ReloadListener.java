package t3.eldanex.gui.gridfs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Calls the owner's help step, then saves to disk when selected.
 */
class ReloadListener extends SelectionAdapter {

	final GridFsViewTab owner;
	
	ReloadListener(GridFsViewTab owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		owner.openHelp();
		owner.saveToDisk();
	}
}
