/*
 * Opens the SQL query view through the data manager's window, passing "connectionTree" as the
 * argument to openSqlQuery.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SqlQueryActionListener extends SelectionAdapter{
	final DataManager dataManager;

	SqlQueryActionListener(DataManager dataManager) {
		this.dataManager=dataManager;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		dataManager.appWindow.openSqlQuery("connectionTree");
	}
}
