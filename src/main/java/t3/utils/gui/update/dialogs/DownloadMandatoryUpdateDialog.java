/*
 * Shows the download prompt for an update that must be taken, with a limited number of reminders.
 * It adds the two reminder listeners to the buttons the base dialog created, and it disables both
 * buttons once getRemindMeLaterCount() reaches zero. It also handles the window being closed
 * without a button: with reminders left it calls remindMeOnNextStart(false), otherwise it asks the
 * user to download now or quits the process.
 */
package t3.utils.gui.update.dialogs;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;

import t3.eldanex.gui.banner.BannerMessages;
import t3.eldanex.gui.banner.BannerSink;
import t3.utils.gui.dialogs.MessageDialogs;
import app.utils.online.updates.UpdateManager;
import app.utils.online.updates.UpdateTrigger;
import t3.utils.swt.UiThread;

public class DownloadMandatoryUpdateDialog extends DownloadUpdateDialog {

	//
	// Constructor
	//
	
	public DownloadMandatoryUpdateDialog(UpdateManager updManager, String details, BannerSink sink) {
		super(updManager, details, sink);
	}

	//
	// Methods
	//
		
	@Override
	public void create() {
		// Must run first: the buttons only exist after the base create() has built the button bar,
		// so getButton would return null before it.
		super.create();
		
		Button remindOnNextStartButton = getButton(remindOnNextStartButtonId);
		Button remindLaterButton = getButton(remindLaterButtonId);
		remindOnNextStartButton.addSelectionListener(new RemindOnNextStartMandatoryListener(this));
		remindLaterButton.addSelectionListener(new RemindOnNextStartListener(this));
		
		// Closing without a choice uses up a reminder; with none left the user must download or exit
		getShell().addListener(SWT.Close, event -> {
			if (getReturnCode() != Dialog.OK) {
				if (updateManager.getRemindMeLaterCount() <= 0) {	
					boolean proceed = MessageDialogs.openQuestion(getShell(), 
						"Please update Nimbus Client",
						"To continue using Nimbus Client, you must update to the latest version.\n\n" +
						"Would you like to download the update now? (If you select \"No\" Nimbus Client will exit)");
					if (proceed) { 
						downloadHandler.show(BannerMessages.backgroundDownloadBanner());
						updateManager.downloadUpdates("743", new String[] {"-q"}, false, UpdateTrigger.MANUAL);
					}
					else {
						// Declining ends the whole process with status 0, not just the dialog.
						System.exit(0);
					}
				}
				else {
					updateManager.remindMeOnNextStart(false);
				}
			}
		});
		
		if (updateManager.getRemindMeLaterCount() <= 0) {
			remindOnNextStartButton.setEnabled(false);
			remindLaterButton.setEnabled(false);		
		}
	}

	@Override
	protected Point getInitialSize() {
		return new Point(UiThread.scaleX(800), UiThread.scaleY(550));
	}
}
