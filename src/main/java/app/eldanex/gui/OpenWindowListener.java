/*
 * Opens a new application window through the data manager's window when the attached widget is
 * selected.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class OpenWindowListener extends SelectionAdapter {
	final DataManager dataManager;

	OpenWindowListener(DataManager dataManager) {
		this.dataManager=dataManager;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		dataManager.appWindow.openNewWindow();
	}
}
