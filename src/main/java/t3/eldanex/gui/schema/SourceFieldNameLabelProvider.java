package t3.eldanex.gui.schema;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import app.utils.document.DocumentField;

/**
 * The source tree's "Fields" column: each source field's name; custom fields (added by the user)
 * are marked.
 */
class SourceFieldNameLabelProvider extends ColumnLabelProvider {
    final ReschemaEditor editor;

    SourceFieldNameLabelProvider(ReschemaEditor owner) {
        this.editor = owner;
    }

    @Override
    public String getText(Object element) {
        DocumentField field = (DocumentField) element;
        return editor.customFieldNames.contains(field.getPath()) ? field.getName() + " (custom)" : field.getName();
    }
}
