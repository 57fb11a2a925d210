package t3.eldanex.gui.gridfs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Activates the owner's view, then saves to disk when selected.
 */
class SaveToDiskToolListener extends SelectionAdapter {

	final GridFsViewTab owner;
	
	SaveToDiskToolListener(GridFsViewTab owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		owner.activateView();
		owner.saveToDisk();
	}
}
