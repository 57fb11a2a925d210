package t3.utils.gui.update.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Optional download dialog: postpones the reminder and closes.
 */
class RemindLaterListener extends SelectionAdapter {

	// Fields
	
	final DownloadOptionalUpdateDialog dialog;

	//
	// Constructor
	//
	
	RemindLaterListener(DownloadOptionalUpdateDialog owner) {
		dialog = owner;
	}

	//
	// Public methods
	//
		
	@Override
	public void widgetSelected(SelectionEvent e) {
		// Closes without setting a return code.
		dialog.updateManager.remindMeLater(true);
		dialog.close();
	}
}
