package t3.utils.gui.update.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.update.MessageDialogs;

class RemindLaterListener extends SelectionAdapter {

	final InstallMandatoryUpdateDialog dialog;

	RemindLaterListener(InstallMandatoryUpdateDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {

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
