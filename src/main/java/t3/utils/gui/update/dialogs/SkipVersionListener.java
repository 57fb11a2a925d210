/*
 * Skip this version in the optional download dialog: tells the UpdateManager to skip the offered
 * version, then closes the dialog.
 */
package t3.utils.gui.update.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SkipVersionListener extends SelectionAdapter {

	// Fields
	
	final DownloadOptionalUpdateDialog dialog;

	//
	// Constructor
	//
	
	SkipVersionListener(DownloadOptionalUpdateDialog owner) {
		dialog = owner;
	}

	//
	// Public methods
	//
		
	@Override
	public void widgetSelected(SelectionEvent e) {
		dialog.updateManager.skipThisVersion();
		dialog.close();
	}
}
