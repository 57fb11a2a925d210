/*
 * Keeps the panel's edit and delete buttons in step with the tree selection. Edit needs exactly
 * one Privilege selected. Delete needs a non-empty selection made up only of Privilege objects.
 */
package t3.eldanex.gui.trees;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;

import t3.utils.access.Privilege;

class SelectionEnabler implements ISelectionChangedListener {
	final PrivilegeTreePanel panel;

	SelectionEnabler(PrivilegeTreePanel privilegeTreePanel) {
		this.panel = privilegeTreePanel;
	}

	@Override
	public void selectionChanged(SelectionChangedEvent event) {
		// In VIEW_2_6 mode the buttons keep whatever state they already have on every selection
		// change.
		if (this.panel.viewMode == ViewMode.VIEW_2_6) {
			return;
		}

		IStructuredSelection selection = (IStructuredSelection) this.panel.treeViewer.getSelection();

		boolean allowEdit = (selection.size() == 1) && (selection.getFirstElement() instanceof Privilege);

		boolean allowDelete = !selection.isEmpty();

		// A single non-Privilege element in the selection disables delete, and the loop stops at
		// the first one. For example, one privilege plus one non-Privilege item gives false.
		for (Object element : selection.toList()) {
			allowDelete = allowDelete && (element instanceof Privilege);

			if (!allowDelete) {
				break;
			}
		}

		this.panel.editButton.setEnabled(allowEdit);
		this.panel.deleteButton.setEnabled(allowDelete);
	}
}
