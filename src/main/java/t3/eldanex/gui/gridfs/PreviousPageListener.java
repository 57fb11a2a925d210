/*
 * Moves back one page. It subtracts the limit from the skip count, writes the result into the skip
 * field and reloads, using the tab's last values as parse fallbacks.
 */
package t3.eldanex.gui.gridfs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.textinput.IntTextUtil;

class PreviousPageListener extends SelectionAdapter {

	final GridFsViewTab owner;
	
	PreviousPageListener(GridFsViewTab owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.activateView();

		int skipCount = IntTextUtil.parseClamped(owner.skipText, owner.lastSkip);
		int limit = IntTextUtil.parseClamped(owner.limitText, owner.lastLimit);
		
		skipCount -= limit;
		// Example: a skip of 30 with a limit of 50 gives -20, which is clamped to 0.
		if (skipCount < 0) {
			skipCount = 0;
		}
		
		owner.skipText.setText(String.valueOf(skipCount));
		owner.reloadPage();
	}
}
