package t3.export.dialog.listeners;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.as.EndpointRole;

/**
 * Selection listener that passes {@link EndpointRole#TARGET} to its tree view.
 */
class TargetSelectListener extends SelectionAdapter {

	/** Tree view receiving the role selection. */
	final DocPairTreeView panel;

	/**
	 * Constructs the listener with a reference to the tree view.
	 * @param treeView tree view that will switch role based on user input
	 */
	TargetSelectListener(DocPairTreeView treeView) {
		// Keeps the tree view called on each selection event.
		panel = treeView;
	}//TargetSelectListener()

	/**
	 * Instructs the tree view to select {@link EndpointRole#TARGET}.
	 * @param event selection event triggered by the button
	 */
	@Override
	public void widgetSelected(SelectionEvent event) {

		// The TARGET role goes to the tree view, unlike the source listener that calls the panel's
		// tree.
		panel.select(EndpointRole.TARGET);
	}//widgetSelected()

}//class TargetSelectListener
