/*
 * Opens the selected tree entry on a double click, but only while the panel's edit button is
 * enabled.
 */
package t3.eldanex.gui.trees;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class DoubleClickHandler extends MouseAdapter {
	final PrivilegeTreePanel panel;

	DoubleClickHandler(PrivilegeTreePanel privilegeTreePanel) {
		super();

		this.panel = privilegeTreePanel;
	}

	@Override
	public void mouseDoubleClick(MouseEvent e) {
		if (this.panel.editButton.isEnabled()) {
			this.panel.openSelected();
		}
	}
}
