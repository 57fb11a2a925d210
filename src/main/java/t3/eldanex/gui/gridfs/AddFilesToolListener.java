package t3.eldanex.gui.gridfs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Activates the owner's view and then adds files when selected.
 */
class AddFilesToolListener extends SelectionAdapter {

	final GridFsViewTab owner;
	
	AddFilesToolListener(GridFsViewTab owner) {
		this.owner = owner;
	}

	@Override
    public void widgetSelected(SelectionEvent event) {
    	owner.activateView();
    	owner.addFiles();
    }
}
