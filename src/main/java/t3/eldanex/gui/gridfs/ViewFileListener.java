package t3.eldanex.gui.gridfs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Calls the owner's view action on the selected file when selected.
 */
class ViewFileListener extends SelectionAdapter {

	final GridFsViewTab owner;
	
	ViewFileListener(GridFsViewTab owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.viewFile();
	}
}
