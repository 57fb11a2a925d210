package t3.export.dialog.listeners;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.pmw.tinylog.Logger;

/**
 * Selection listener that expands all nodes in the hosted tree view panel.
 */
class ExpandAllListener extends SelectionAdapter {

	/** Tree view panel whose nodes should be expanded. */
	final TreeViewPanel panel;

	/**
	 * Constructor taking the panel that should expand its tree.
	 * @param treePanel panel hosting the tree view component
	 */
	ExpandAllListener(TreeViewPanel treePanel) {
		// Keeps the panel; its tree field is read when the event arrives, not here.
		panel = treePanel;
	}//ExpandAllListener()

	/**
	 * Expands all nodes of the panel's tree and records the action in the log output.
	 * @param event selection event supplied when the button is pressed
	 */
	@Override
	public void widgetSelected(SelectionEvent event) {
		/* expand all */
		panel.tree.expandAll();
		// The debug entry is written after expandAll returns, so it records only expansions that
		// did not throw.
		Logger.debug("All expanded");
	}//widgetSelected()

}//class ExpandAllListener
