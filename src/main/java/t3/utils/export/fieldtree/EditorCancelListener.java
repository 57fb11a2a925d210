/*
 * A cell editor listener for column-name editing that acts only when an edit is cancelled. It
 * drops a field node that still has no name, rebuilds the model tree from its root, refreshes the
 * viewer, notifies the check listener and clears the editing flag.
 */
package t3.utils.export.fieldtree;

import com.google.common.base.Strings;

import org.eclipse.jface.viewers.ICellEditorListener;

class EditorCancelListener implements ICellEditorListener
{
    final Object element;
    final ColumnNameEditingSupport owner;

    EditorCancelListener(ColumnNameEditingSupport owner, Object element) {
        this.owner = owner;
        this.element = element;
    }

    @Override
    public void applyEditorValue()
    {

    }

    @Override
    public void cancelEditor() {
        // A node whose name is still null or empty was never named, so cancelling discards it
        // instead of leaving a blank row.
        if (Strings.isNullOrEmpty(((FieldNode) this.element).getFieldName())) {
            ((FieldNode) this.element).removeFromParent();
        }
        owner.model.updateNode(owner.model.rootNode);
        owner.treeViewer.refresh();
        owner.model.onCheckedChanged.accept(owner.model.rootNode);
        // The editing flag is cleared last, after the tree and listeners are already up to date.
        owner.model.editing = false;

    }

    @Override
    public void editorValueChanged(boolean b, boolean b1)
    {

    }
}
