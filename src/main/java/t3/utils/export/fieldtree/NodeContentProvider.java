/*
 * A content provider for FieldTreePanel's viewer. The input must be a CsvFieldTreeEntry array,
 * which becomes the top-level rows, and children, parent and child presence come directly from
 * each entry. Any other element type fails with ClassCastException at the casts.
 */
package t3.utils.export.fieldtree;

import org.eclipse.jface.viewers.ITreeContentProvider;

class NodeContentProvider implements ITreeContentProvider
{

    FieldTreePanel panel;

    NodeContentProvider(FieldTreePanel panel) {
        this.panel = panel;
    }

    public Object[] getElements(Object inputElement)
    {
        return (CsvFieldTreeEntry[]) inputElement;
    }

    public Object[] getChildren(Object parentElement)
    {
        CsvFieldTreeEntry node = (CsvFieldTreeEntry) parentElement;
        return node.getChildren().toArray();
    }

    public Object getParent(Object element)
    {
        CsvFieldTreeEntry node = (CsvFieldTreeEntry) element;
        return node.getParent();
    }

    public boolean hasChildren(Object element)
    {
        CsvFieldTreeEntry node = (CsvFieldTreeEntry) element;
        return node.hasChildren();
    }
}
