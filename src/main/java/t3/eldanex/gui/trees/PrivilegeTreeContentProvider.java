/*
 * Feeds a JFace tree viewer with two levels: a collection of Privilege objects gives the root
 * nodes, and each privilege's items give its children.
 */
package t3.eldanex.gui.trees;

import java.util.Collection;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

import t3.utils.access.Privilege;

public class PrivilegeTreeContentProvider implements ITreeContentProvider {
	@Override
	public void dispose() {
	}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}

	@Override
	public Object[] getElements(Object inputElement) {
		// Any Collection is accepted and its elements become root nodes. Any other input yields an
		// empty tree.
		if (inputElement instanceof Collection) {
			return ((Collection<Privilege>) inputElement).toArray();
		} else {
			return new Object[0];
		}
	}

	@Override
	public Object[] getChildren(Object parentElement) {
		if (parentElement instanceof Privilege) {
			return ((Privilege) parentElement).getItems().toArray();
		} else {
			return new Object[0];
		}
	}

	@Override
	public Object getParent(Object element) {
		// Parents are not tracked. Returning null tells the viewer that the parent cannot be
		// computed.
		return null;
	}

	@Override
	public boolean hasChildren(Object element) {
		// A privilege is expandable only when it has items. Non-Privilege elements are always
		// leaves.
		if (element instanceof Privilege) {
			final Privilege privilege = (Privilege) element;
			return !privilege.getItems().isEmpty();
		} else {
			return false;
		}
	}
}
