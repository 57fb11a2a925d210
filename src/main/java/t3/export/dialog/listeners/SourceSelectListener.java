package t3.export.dialog.listeners;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.as.EndpointRole;

/**
 * Selection listener that passes {@link EndpointRole#SOURCE} to the tree of its panel.
 */
class SourceSelectListener extends SelectionAdapter {

	/** Tree view panel that will receive the source selection request. */
	final TreeViewPanel panel;

	/**
	 * Constructs the listener that will operate on the provided tree panel.
	 * @param treePanel panel hosting the tree view
	 */
	SourceSelectListener(TreeViewPanel treePanel) {
		// Keeps the panel; its tree field is read when the event arrives, not here.
		panel = treePanel;
	}//SourceSelectListener()

	/**
	 * Selects the {@link EndpointRole#SOURCE} role on the panel's tree.
	 * @param event selection event triggered by the button
	 */
	@Override
	public void widgetSelected(SelectionEvent event) {
		// The SOURCE role goes to the tree of the panel, so the tree must exist when the button is
		// pressed.
		panel.tree.select(EndpointRole.SOURCE);
	}//widgetSelected()

}//class SourceSelectListener
