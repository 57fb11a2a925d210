/*
 * Presents a List input as a flat tree: its elements become top-level rows, and no row has
 * children or a parent.
 */
package t3.eldanex.gui.schema;

import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;

class FlatListContentProvider implements ITreeContentProvider {
	final SchemaListView owner;

	FlatListContentProvider(SchemaListView owner) {
		this.owner = owner;
	}

	public Object[] getElements(Object inputElement) {
		// The input must be a List; anything else throws ClassCastException.
		List<?> items = (List<?>)inputElement;
		return items.toArray();
	}

	public Object[] getChildren(Object parentElement)
	{
		return new Object[0];
	}

	public Object getParent(Object element) {
		return null;
	}

	public boolean hasChildren(Object element) {
		return false;
	}
}
