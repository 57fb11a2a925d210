/*
 * Handles the mandatory download dialog's Remind me on next start button: shows the remaining
 * reminder count, records remindMeOnNextStart(false) and closes with OK so the close handler does
 * not act again.
 */
package t3.utils.gui.update.dialogs;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.dialogs.MessageDialogs;

class RemindOnNextStartMandatoryListener extends SelectionAdapter {

	// Fields
	
	final DownloadMandatoryUpdateDialog dialog;

	//
	// Constructor
	//
	
	RemindOnNextStartMandatoryListener(DownloadMandatoryUpdateDialog owner) {
		dialog = owner;
	}

	//
	// Public methods
	//
		
	@Override
	public void widgetSelected(SelectionEvent e) {
		// Minus one for the current use; 1 selects the singular "time", every other value the
		// plural.
		int remaining = dialog.updateManager.getRemindMeLaterCount() - 1;
		String text = "You can select \"Remind me later\"/\"Remind me on next Nimbus Client start\" " + 
				remaining + " more " + (remaining == 1 ? "time" : "times") + " for this version.";
		MessageDialogs.openInformation(dialog.getShell(), "Remind me on next Nimbus Client start", text);		
		
		dialog.updateManager.remindMeOnNextStart(false);
		dialog.setReturnCode(Dialog.OK); 
		dialog.close();
	}
}
