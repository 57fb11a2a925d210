/*
 * Button handler in the install-update dialog that schedules the update, sets the next-start
 * reminder, then closes the dialog with return code 0.
 */
package t3.utils.gui.update.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class UpdateOnStartListener extends SelectionAdapter {

	final InstallUpdateDialog dialog;

	UpdateOnStartListener(InstallUpdateDialog dialog) {

		this.dialog = dialog;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {

		dialog.updateManager.scheduleUpdate();
		dialog.updateManager.remindMeOnNextStart(true);
		// Set before close so the code is in place when the dialog closes.
		dialog.setReturnCode(0);
		dialog.close();
	}
}
