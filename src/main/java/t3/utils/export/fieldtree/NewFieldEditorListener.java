/*
 * A cell editor listener for naming a new custom field that acts only on cancellation. A still
 * unnamed entry is removed from its parent; a named one is added to the panel's document as a
 * field of unknown type. Either way the tree is rebuilt from its root, the viewer refreshed, the
 * root listener notified, the editing flag cleared and the toolbar refreshed.
 */
package t3.utils.export.fieldtree;

import com.google.common.base.Strings;

import org.eclipse.jface.viewers.ICellEditorListener;

import app.utils.document.DocumentField;
import app.utils.document.FieldType;

class NewFieldEditorListener implements ICellEditorListener {


    final CustomFieldNameEditingSupport panel;
    final Object element;

    NewFieldEditorListener(CustomFieldNameEditingSupport panel, Object element) {
        this.panel = panel;
        this.element = element;
    }

    @Override
    public void applyEditorValue() {
    }

    @Override
    public void cancelEditor() {
        // The edited element is assumed to be a CsvFieldTreeEntry.
        CsvFieldTreeEntry entry = (CsvFieldTreeEntry) this.element;
        if (Strings.isNullOrEmpty(entry.getFieldName())) {
            entry.removeFromParent();
        }
        else {
            // The typed name is registered in the document with FieldType.UNKNOWN, so the document
            // also knows about the custom field.
            this.panel.model.document.addField(new DocumentField(entry.getFieldName(), FieldType.UNKNOWN));
        }
        this.panel.model.updateNode(this.panel.model.rootNode);
        this.panel.viewer.refresh();
        this.panel.model.onCheckedChanged.accept(this.panel.model.rootNode);
        this.panel.model.editing = false;
        this.panel.model.refreshToolbar();
    }

    @Override
    public void editorValueChanged(boolean b, boolean b1) {

    }
}
