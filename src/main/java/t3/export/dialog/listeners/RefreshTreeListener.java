package t3.export.dialog.listeners;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Selection listener that reloads and then refreshes its tree view.
 */
class RefreshTreeListener extends SelectionAdapter {

	/** Tree view exposing load/refresh hooks. */
	final DocPairTreeView panel;

	/**
	 * Constructor for the listener that stores the panel to call back into.
	 * @param treeView tree view to reload and refresh
	 */
	RefreshTreeListener(DocPairTreeView treeView) {
		// Keeps the tree view called on each selection event.
		panel = treeView;
	}//RefreshTreeListener()

	/**
	 * Reloads the data and then refreshes the display.
	 * @param event the selection event fired by the underlying widget
	 */
	@Override
	public void widgetSelected(SelectionEvent event) {
		// Loading comes before refresh so the refresh shows the newly loaded data.
		panel.load();
		panel.refresh();
	}//widgetSelected()

}//class RefreshTreeListener
