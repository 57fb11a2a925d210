/*
 * Tree content provider for document fields. Children, parent and child presence are all read from
 * each DocumentField itself.
 */
package t3.eldanex.gui.schema;

import org.eclipse.jface.viewers.ITreeContentProvider;

import app.utils.document.DocumentField;

class DocumentTreeContentProvider implements ITreeContentProvider
{
	final ReschemaEditor editor;

	DocumentTreeContentProvider(ReschemaEditor owner) {
		this.editor = owner;
	}

	public Object[] getElements(Object inputElement)
	{
		// The viewer input must be a DocumentField array of top-level fields; any other input
		// throws ClassCastException.
		return (DocumentField[])inputElement;
	}

	public Object[] getChildren(Object parentElement)
	{
		return ((DocumentField)parentElement).getChildren().toArray();
	}

	public Object getParent(Object element)
	{
		return ((DocumentField)element).getParent();
	}

	public boolean hasChildren(Object element) {
		return ((DocumentField)element).hasChildren();
	}
}
