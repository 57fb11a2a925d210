package t3.eldanex.gui.schema;

import org.eclipse.jface.viewers.ITreeContentProvider;

import t3.eldanex.gui.fieldtree.SchemaTreeNode;

/**
 * Content of the target tree: the input is the array of target roots, each with its fields.
 */
class TargetTreeContentProvider implements ITreeContentProvider {
    final ReschemaEditor editor;

    TargetTreeContentProvider(ReschemaEditor owner) {
        this.editor = owner;
    }

    @Override
    public Object[] getElements(Object inputElement) {
        return inputElement instanceof Object[] ? (Object[]) inputElement : new Object[0];
    }

    @Override
    public Object[] getChildren(Object parentElement) {
        return ((SchemaTreeNode) parentElement).getChildren().toArray();
    }

    @Override
    public Object getParent(Object element) {
        return ((SchemaTreeNode) element).getParent();
    }

    @Override
    public boolean hasChildren(Object element) {
        return ((SchemaTreeNode) element).hasChildren();
    }
}
