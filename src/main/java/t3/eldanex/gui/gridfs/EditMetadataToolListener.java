package t3.eldanex.gui.gridfs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Activates the owner's view, then opens the metadata editor.
 */
class EditMetadataToolListener extends SelectionAdapter {

	final GridFsViewTab owner;
	
	EditMetadataToolListener(GridFsViewTab owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.activateView();
		owner.editMetadata();
	}
}
