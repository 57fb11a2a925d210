/*
 * Moves forward one page. It adds the limit to the skip count, writes the result into the skip
 * field and reloads. The tab's last skip and limit are passed to the parser as fallbacks.
 */
package t3.eldanex.gui.gridfs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.textinput.IntTextUtil;

class NextPageListener extends SelectionAdapter {

	final GridFsViewTab owner;
	
	NextPageListener(GridFsViewTab owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.activateView();

		int skipCount = IntTextUtil.parseClamped(owner.skipText, owner.lastSkip);
		int limit = IntTextUtil.parseClamped(owner.limitText, owner.lastLimit);
		
		skipCount += limit;
		// Example: a skip of 2147483600 plus a limit of 100 wraps to a negative number, so the
		// skip becomes Integer.MAX_VALUE minus 100 = 2147483547.
		if (skipCount < 0) { // 32-bit int overflow detection
			skipCount = Integer.MAX_VALUE - limit;
		}
		
		owner.skipText.setText(String.valueOf(skipCount));
		owner.reloadPage();
	}
}
