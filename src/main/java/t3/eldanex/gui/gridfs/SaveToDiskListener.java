package t3.eldanex.gui.gridfs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Calls the owner's save to disk when selected.
 */
class SaveToDiskListener extends SelectionAdapter {

	final GridFsViewTab owner;
	
	SaveToDiskListener(GridFsViewTab owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		owner.saveToDisk();
	}
}
