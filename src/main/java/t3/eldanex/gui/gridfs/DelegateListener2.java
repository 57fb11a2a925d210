package t3.eldanex.gui.gridfs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Calls the owner's rename of the selected file when selected.
 */
class DelegateListener2 extends SelectionAdapter {
	
	final GridFsViewTab owner;

	DelegateListener2(GridFsViewTab owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.renameSelectedFile();
	}
}
