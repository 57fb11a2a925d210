package t3.eldanex.gui.gridfs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Activates the owner's view, then reloads the current page.
 */
class RunSearchListener extends SelectionAdapter {

	final GridFsViewTab owner;
	
	RunSearchListener(GridFsViewTab owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.activateView();
		owner.reloadPage();
	}
}
