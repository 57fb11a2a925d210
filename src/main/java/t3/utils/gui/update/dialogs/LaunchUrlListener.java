/*
 * Opens the renewal URL from AppInfo2.renewLicenseLink in the system's default handler whenever
 * the update-available link is selected, whichever anchor was clicked.
 */
package t3.utils.gui.update.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;

import app.utils.AppInfo2;

class LaunchUrlListener extends SelectionAdapter {

	// Fields
	
	final UpdateAvailableLinkDialog dialog;

	//
	// Constructor
	//
	
	LaunchUrlListener(UpdateAvailableLinkDialog owner) {
		dialog = owner;
	}

	//
	// Public methods
	//
		
	@Override
	public void widgetSelected(SelectionEvent e) {
		Program.launch(AppInfo2.renewLicenseLink.getUrl());
	}
}
