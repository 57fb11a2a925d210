/*
 * Remind me later for the optional install dialog: records remindMeLater(true) on the
 * UpdateManager and closes without setting a return code.
 */
package t3.utils.gui.update.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RemindLaterOnUpdateListener extends SelectionAdapter {

	// Fields
	
	final InstallOptionalUpdateDialog dialog;

	//
	// Constructor
	//
	
	RemindLaterOnUpdateListener(InstallOptionalUpdateDialog owner) {
		dialog = owner;
	}

	//
	// Public methods
	//
		
	@Override
	public void widgetSelected(SelectionEvent e) {
		dialog.updateManager.remindMeLater(true);
		dialog.close();
	}
}
