package t3.export.dialog.listeners;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

/**
 * Focus listener that triggers a reload of the document pair tree whenever the associated widget gains focus.
 */
class FocusRefreshListener extends FocusAdapter {

	/** Tree view whose data should be refreshed. */
	final DocPairTreeView panel;

	/**
	 * Stores the tree view to reload when focus is gained.
	 * @param treeView tree view that owns the data and needs to be reloaded
	 */
	FocusRefreshListener(DocPairTreeView treeView) {
		// Keeps the tree view reloaded on focus.
		panel = treeView;
	}//FocusRefreshListener()

	/**
	 * Instructs the tree view to load fresh data when the widget receives focus.
	 * @param event focus event describing the transition
	 */
	@Override
	public void focusGained(FocusEvent event) {
		// Every focus gain reloads the data, and focus lost does nothing; no refresh follows.
		panel.load();
	}//focusGained()

}//class FocusRefreshListener
