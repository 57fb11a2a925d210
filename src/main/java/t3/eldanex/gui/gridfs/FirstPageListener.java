package t3.eldanex.gui.gridfs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Resets the skip field to 0 and reloads, returning to the first page.
 */
class FirstPageListener extends SelectionAdapter {

	final GridFsViewTab owner;
	
	FirstPageListener(GridFsViewTab owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.activateView();
		owner.skipText.setText(String.valueOf(0));
		owner.reloadPage();
	}
}
