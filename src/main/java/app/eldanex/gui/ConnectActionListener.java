/*
 * Opens the application's connect dialog when the attached widget is selected, reaching the app
 * through the data manager's window.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ConnectActionListener extends SelectionAdapter {
	final DataManager dataManager;

	ConnectActionListener(DataManager dataManager) {
		this.dataManager=dataManager;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		dataManager.appWindow.getMongoDbApp().openConnectDialog(true);
	}
}
