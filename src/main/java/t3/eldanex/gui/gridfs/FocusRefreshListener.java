package t3.eldanex.gui.gridfs;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

/**
 * Calls the owner's help step when the watched control gains focus.
 */
class FocusRefreshListener extends FocusAdapter {

	final GridFsViewTab owner;
	
	FocusRefreshListener(GridFsViewTab owner) {
		this.owner = owner;
	}

	@Override
	public void focusGained(FocusEvent e) {
		owner.openHelp();
	}
}
