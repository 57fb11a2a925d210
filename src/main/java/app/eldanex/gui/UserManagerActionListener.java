/*
 * Opens the user manager through the data manager's application window when the attached widget is
 * selected.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class UserManagerActionListener extends SelectionAdapter {
	final DataManager dataManager;

	UserManagerActionListener(DataManager dataManager) {
		this.dataManager=dataManager;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		dataManager.appWindow.openUsers();
	}
}
