package t3.export.dialog.listeners;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.as.EndpointRole;

/**
 * Selection listener that passes {@link EndpointRole#SOURCE} to its owner when the button is pressed.
 */
class SourceButtonListener extends SelectionAdapter {

	/** Component receiving the role selection. */
	final DocPairTreeView owner;

	/**
	 * Constructs the listener with a reference to the {@link DocPairTreeView} that it manages.
	 * @param treeView component to notify
	 */
	SourceButtonListener(DocPairTreeView treeView) {
		// Keeps the tree view that receives the role.
		owner = treeView;
	}//SourceButtonListener()

	/**
	 * Selects {@link EndpointRole#SOURCE} on the owner.
	 * @param event selection event raised by the button
	 */
	@Override
	public void widgetSelected(SelectionEvent event) {

		// Each button press sends the SOURCE role to the icon, so repeated presses send it again.
		owner.select(EndpointRole.SOURCE);
	}//widgetSelected()

}//class SourceButtonListener
