/*
 * Opens the export view through the data manager's application window when the attached widget is
 * selected.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ExportActionListener extends SelectionAdapter {
	final DataManager dataManager;

	ExportActionListener(DataManager dataManager) {
		this.dataManager=dataManager;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		dataManager.appWindow.openExport();
	}
}
