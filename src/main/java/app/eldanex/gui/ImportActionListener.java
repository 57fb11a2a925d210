/*
 * Opens the import view through the data manager's application window when the attached widget is
 * selected.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ImportActionListener extends SelectionAdapter{
	final DataManager dataManager;

	ImportActionListener(DataManager dataManager) {
		this.dataManager = dataManager;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		dataManager.appWindow.openImport();
	}
}
