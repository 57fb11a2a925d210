package t3.export.dialog.listeners;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Selection listener used by document panels to reload and then refresh.
 */
class ReloadAndRefreshListener extends SelectionAdapter {

	/** Panel being reloaded and refreshed. */
	final DocPairTreeView panel;

	/**
	 * Constructor for the listener that refers to its hosting {@link DocPairTreeView}.
	 * @param documentPanel panel requiring refresh support
	 */
	ReloadAndRefreshListener(DocPairTreeView documentPanel) {
		// Keeps the document panel called on each selection event.
		panel = documentPanel;
	}//ReloadAndRefreshListener()

	/**
	 * Reloads the document panel and then refreshes it.
	 * @param event the selection event fired by the UI
	 */
	@Override
	public void widgetSelected(SelectionEvent event) {
		// Loading comes before refresh so the refresh shows the newly loaded data.
		panel.load();
		panel.refresh();
	}//widgetSelected()

}//class ReloadAndRefreshListener
