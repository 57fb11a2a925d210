package t3.eldanex.gui.gridfs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Calls the owner's help step, then reloads the current page.
 */
class RecalcListener extends SelectionAdapter {

	final GridFsViewTab owner;
	
	RecalcListener(GridFsViewTab owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.openHelp();
		owner.reloadPage();
	}
}
