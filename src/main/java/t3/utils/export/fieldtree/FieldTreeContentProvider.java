/*
 * A tree content provider that treats the viewer input as an array of field nodes forming the
 * top-level rows. It answers children, parent and child presence directly from each FieldNode. The
 * input must really be a FieldNode array, because getElements casts it instead of converting it.
 */
package t3.utils.export.fieldtree;

import org.eclipse.jface.viewers.ITreeContentProvider;

class FieldTreeContentProvider implements ITreeContentProvider {

    final ColumnMappingPanel owner;

    FieldTreeContentProvider(ColumnMappingPanel owner) {
        this.owner = owner;
    }

    public Object[] getElements(Object inputElement) {
        return (FieldNode[]) inputElement;
    }

    public Object[] getChildren(Object parentElement) {
        FieldNode node = (FieldNode) parentElement;
        return node.getChildren().toArray();
    }

    public Object getParent(Object element) {
        FieldNode node = (FieldNode) element;
        return node.getParent();
    }

    public boolean hasChildren(Object element) {
        FieldNode node = (FieldNode) element;
        return node.hasChildren();
    }
}
