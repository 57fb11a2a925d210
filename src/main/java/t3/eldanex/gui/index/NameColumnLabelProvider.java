package t3.eldanex.gui.index;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.eldanex.gui.index2.Index;
import t3.eldanex.gui.index2.IndexProperty;

/**
 * Name column: the index name for Index rows, the property text for the rows under an index.
 */
class NameColumnLabelProvider extends ColumnLabelProvider {

    final IndexManagerTab owner;

    NameColumnLabelProvider(IndexManagerTab owner) {
        this.owner = owner;
    }

    @Override
    public String getText(Object element) {
        if (element instanceof Index) {
            return ((Index) element).getName();
        }
        if (element instanceof IndexProperty) {
            return ((IndexProperty) element).getText();
        }
        return "";
    }
}
