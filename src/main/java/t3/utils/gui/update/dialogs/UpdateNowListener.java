/*
 * Update now in the install dialogs: asks for confirmation because the application restarts, and
 * only on confirmation calls update(), sets OK and closes; declining leaves the dialog open.
 */
package t3.utils.gui.update.dialogs;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.AppInfo;
import t3.utils.gui.dialogs.MessageDialogs;

class UpdateNowListener extends SelectionAdapter {

	// Fields
	
	final InstallUpdateDialog dialog;

	//
	// Constructor
	//
	
	UpdateNowListener(InstallUpdateDialog owner) {
		dialog = owner;
	}

	//
	// Public methods
	//
		
	@Override
	public void widgetSelected(SelectionEvent e) {
		String dialogTitle = "Update now";
		boolean proceed = MessageDialogs.openConfirm(dialog.getShell(), dialogTitle, AppInfo.getName() + " will restart. Are you sure you want to proceed?", dialogTitle);
		if (proceed) {
			dialog.updateManager.update();
			// OK lets the mandatory dialog's close handler skip its reminder logic.
			dialog.setReturnCode(Dialog.OK); 
			dialog.close();
		}
	}
}
