package t3.utils.gui.update.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.dialogs.MessageDialogs;

/**
 * Optional download dialog: postpones the reminder and closes. Mandatory install dialog: tells how
 * many reminders are left, uses one up and closes.
 */
class RemindLaterListener extends SelectionAdapter {

	// Fields
	
	final UpdateDialogBase dialog;

	private final boolean mandatory;

	//
	// Constructor
	//
	
	RemindLaterListener(DownloadOptionalUpdateDialog owner) {
		dialog = owner;
		mandatory = false;
	}

	RemindLaterListener(InstallMandatoryUpdateDialog dialog) {
		this.dialog = dialog;
		mandatory = true;
	}

	//
	// Public methods
	//
		
	@Override
	public void widgetSelected(SelectionEvent e) {
		if (!mandatory) {
			// Closes without setting a return code.
			dialog.updateManager.remindMeLater(true);
			dialog.close();
			return;
		}

		// The count is read before remindMeLater(false) runs, so one is subtracted to show what
		// will remain after this choice.
		int remindMeLaterCount = dialog.updateManager.getRemindMeLaterCount() - 1;

		MessageDialogs.showInformation(dialog.getShell(), "Remind me later",
				"You can select \"Remind me later\" " + remindMeLaterCount + " more " + ((remindMeLaterCount == 1
						? "time" : "times")) + " for this version.");

		// Record the deferral only after the message is shown, since the message uses the count
		// from before this choice.
		dialog.updateManager.remindMeLater(false);
		dialog.setReturnCode(0);
		dialog.close();
	}
}
