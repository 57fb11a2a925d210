package t3.eldanex.gui.index.fields;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import app.utils.document.DocumentField;
import t3.eldanex.gui.index.common.IndexKeyType;

/**
 * Index type column: the kind of each key field (1 (asc), -1 (desc), hashed, text ...), or its
 * raw value when the server does not know that kind.
 */
class IndexTypeLabelProvider extends ColumnLabelProvider {

    final IndexFieldsPanel docsList;
    final IndexEditorModel model;

    IndexTypeLabelProvider(IndexFieldsPanel docsList, IndexEditorModel model) {
        this.docsList = docsList;
        this.model = model;
    }

    @Override
    public String getText(Object element) {
        if (!(element instanceof DocumentField)) {
            return "";
        }
        Object value = ((DocumentField) element).getValue();
        IndexKeyType kind = IndexKeyType.fromValue(value, model.getConnection());
        return kind != null ? kind.getDescription() : String.valueOf(value);
    }
}
