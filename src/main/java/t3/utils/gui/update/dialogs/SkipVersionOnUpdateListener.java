/*
 * Skip this version in the optional install dialog: calls skipThisVersion() on the UpdateManager
 * and closes the dialog.
 */
package t3.utils.gui.update.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SkipVersionOnUpdateListener extends SelectionAdapter {

	// Fields
	
	final InstallOptionalUpdateDialog dialog;

	//
	// Constructor
	//
	
	SkipVersionOnUpdateListener(InstallOptionalUpdateDialog owner) {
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
