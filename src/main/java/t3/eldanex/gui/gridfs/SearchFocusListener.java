package t3.eldanex.gui.gridfs;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

/**
 * Activates the owner's view when the watched control gains focus.
 */
class SearchFocusListener extends FocusAdapter {

	final GridFsViewTab owner;
	
	SearchFocusListener(GridFsViewTab owner) {
		this.owner = owner;
	}

	@Override
	public void focusGained(FocusEvent e) {
		owner.activateView();
	}
}
