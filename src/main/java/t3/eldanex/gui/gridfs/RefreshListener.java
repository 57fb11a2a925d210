package t3.eldanex.gui.gridfs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Calls the owner's help step and then its addFiles step when selected.
 */
class RefreshListener extends SelectionAdapter {

	final GridFsViewTab owner;
	
	RefreshListener(GridFsViewTab owner) {
		this.owner = owner;
	}

	@Override
    public void widgetSelected(SelectionEvent event) {
    	owner.openHelp();
    	owner.addFiles();
    }
}
