/*
 * Remind me on next start for the optional download dialog: calls remindMeOnNextStart(true) on the
 * UpdateManager and closes, with no reminder limit or message.
 */
package t3.utils.gui.update.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RemindOnNextStartOptionalListener extends SelectionAdapter {

	// Fields
	
	final DownloadOptionalUpdateDialog dialog;

	//
	// Constructor
	//
	
	RemindOnNextStartOptionalListener(DownloadOptionalUpdateDialog owner) {
		dialog = owner;
	}

	//
	// Public methods
	//
		
	@Override
	public void widgetSelected(SelectionEvent e) {
		dialog.updateManager.remindMeOnNextStart(true);
		dialog.close();
	}
}
