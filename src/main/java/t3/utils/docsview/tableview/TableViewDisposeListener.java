/*
 * Dispose listener that releases the table view's resources when its widget is disposed.
 */
package t3.utils.docsview.tableview;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;

/**
 * Listens for table disposal and performs cleanup.
 */
class TableViewDisposeListener implements DisposeListener {
	final TableView table;

	TableViewDisposeListener(TableView table) {
		this.table = table;
	}

	@Override
	public void widgetDisposed(DisposeEvent e) {
		// Runs once per dispose event and hands all cleanup to the table.
		table.disposeResources();
	}
}
