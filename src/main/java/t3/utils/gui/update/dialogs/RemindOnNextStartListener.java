/*
 * Handles the mandatory download dialog's Remind me later button: tells the user how many
 * reminders remain, spends one through remindMeLater(false) and closes with OK.
 */
package t3.utils.gui.update.dialogs;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.dialogs.MessageDialogs;

class RemindOnNextStartListener extends SelectionAdapter {

	// Fields
	
	final DownloadMandatoryUpdateDialog dialog;

	//
	// Constructor
	//
	
	RemindOnNextStartListener(DownloadMandatoryUpdateDialog owner) {
		dialog = owner;
	}

	//
	// Public methods
	//
		
	@Override
	public void widgetSelected(SelectionEvent e) {
		// The count still includes this use, so it is lowered by one before display; with 3 left
		// the message says 2 more times, with 2 it says 1 more time.
		int remaining = dialog.updateManager.getRemindMeLaterCount() - 1;
		String text = "You can select \"Remind me later\"/\"Remind me on next Nimbus Client start\" " + 
				remaining + " more " + (remaining == 1 ? "time" : "times") + " for this version.";
		MessageDialogs.openInformation(dialog.getShell(), "Remind me on next Nimbus Client start", text);		
		
		dialog.updateManager.remindMeLater(false);
		dialog.setReturnCode(Dialog.OK); 
		dialog.close();
	}
}
