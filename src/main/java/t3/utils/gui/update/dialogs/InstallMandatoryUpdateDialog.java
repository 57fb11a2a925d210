/*
 * Install prompt for a downloaded update that must be applied, with a limited reminder count. It
 * adds the Remind me later listener and disables that button once no reminders remain. On a close
 * without a choice it either uses a reminder via remindMeOnNextStart(false) or asks to update now,
 * quitting the process on No.
 */
package t3.utils.gui.update.dialogs;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;

import t3.utils.gui.dialogs.MessageDialogs;
import app.utils.online.updates.UpdateManager;
import t3.utils.swt.UiThread;

public class InstallMandatoryUpdateDialog extends InstallUpdateDialog {

	//
	// Constructor
	//
	
	public InstallMandatoryUpdateDialog(UpdateManager updManager, String details) {
		super(updManager, details);
	}

	//
	// Methods
	//
		
	@Override
	public void create() {
		// Builds the buttons; getButton returns null before this.
		super.create();
		Button remindLaterButton = getButton(remindLaterButtonId);
		remindLaterButton.addSelectionListener(new RemindLaterListener(this));
		
		// Closing without a choice uses up a reminder; with none left the user must update or exit
		getShell().addListener(SWT.Close, event -> {
			if (getReturnCode() != Dialog.OK) {
				if (updateManager.getRemindMeLaterCount() <= 0) {	
					boolean proceed = MessageDialogs.openQuestion(getShell(), 
						"Please update Nimbus Client",
						"To continue using Nimbus Client, you must update to the latest version.\n\n" +
						"Would you like to update now? (If you select \"No\" Nimbus Client will exit)");
					if (proceed) { 
						updateManager.update();
					}
					else {
						System.exit(0);
					}
				}
				else {
					updateManager.remindMeOnNextStart(false);
				}
			}
		});
		
		if (updateManager.getRemindMeLaterCount() <= 0) {
			// With the button disabled, the close handler above leaves only update or exit.
			remindLaterButton.setEnabled(false);		
		}
	}
	
	@Override
	protected Point getInitialSize() {
		return new Point(UiThread.scaleX(710), UiThread.scaleY(550));
	}
}
