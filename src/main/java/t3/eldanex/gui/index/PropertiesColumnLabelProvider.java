package t3.eldanex.gui.index;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.eldanex.gui.index2.Index;

/**
 * Properties column: the indexed fields of Index rows; property rows get an empty cell.
 */
class PropertiesColumnLabelProvider extends ColumnLabelProvider {

    final IndexManagerTab owner;

    PropertiesColumnLabelProvider(IndexManagerTab owner) {
        this.owner = owner;
    }

    @Override
    public String getText(Object element) {
        if (element instanceof Index) {
            return ((Index) element).getFieldNames();
        }
        return "";
    }
}
