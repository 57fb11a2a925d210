package t3.eldanex.gui.index.fields;

import org.eclipse.jface.viewers.TableViewer;

import t3.eldanex.gui.index.editing.NameEditingSupport;

/**
 * Renames a key field in place; the index takes the new name at once.
 */
class FieldNameEditingSupport extends NameEditingSupport {

    final IndexFieldsPanel docsList;
    final IndexEditorModel model;

    FieldNameEditingSupport(IndexFieldsPanel docsList, TableViewer viewer, IndexEditorModel model) {
        super(viewer);
        this.docsList = docsList;
        this.model = model;
    }

    @Override
    protected void setValue(Object element, Object value) {
        super.setValue(element, value);
        docsList.applyChanges(model.getIndex());
    }
}
