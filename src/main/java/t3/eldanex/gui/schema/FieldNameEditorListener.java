package t3.eldanex.gui.schema;

import org.eclipse.jface.viewers.ICellEditorListener;

import app.utils.document.ObjectField;

/**
 * Follows the editing of a custom source field's name: cancelling drops a new field that has no
 * name yet, and ends the editor's read-only state that the edit started.
 */
class FieldNameEditorListener implements ICellEditorListener {
    final FieldNameEditingSupport support;
    final Object element;

    FieldNameEditorListener(FieldNameEditingSupport support, Object element) {
        this.support = support;
        this.element = element;
    }

    @Override
    public void applyEditorValue() {
        // setValue of the editing support takes the value
    }

    @Override
    public void cancelEditor() {
        ReschemaEditor editor = support.editor;
        ObjectField field = (ObjectField) element;
        // A field with no name yet was just added; cancelling removes it from its parent object
        // and from the viewer, so no nameless field stays behind.
        if (field.getName() == null || field.getName().isEmpty()) {
            ((ObjectField) field.getParent()).removeChild(field);
            editor.sourceViewer.remove(element);
        }
        // Runs on every cancel, named or not, so the edit's read-only state always ends.
        editor.readOnly = false;
        editor.updateCustomFieldButtons();
    }

    @Override
    public void editorValueChanged(boolean oldValidState, boolean newValidState) {
        // nothing to do until the edit ends
    }
}
