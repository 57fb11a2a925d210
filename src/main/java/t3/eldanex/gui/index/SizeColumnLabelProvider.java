package t3.eldanex.gui.index;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.eldanex.gui.index2.Index;

/**
 * Size column: the readable size of Index rows; property rows get an empty cell.
 */
class SizeColumnLabelProvider extends ColumnLabelProvider {

    final IndexManagerTab owner;

    SizeColumnLabelProvider(IndexManagerTab owner) {
        this.owner = owner;
    }

    @Override
    public String getText(Object element) {
        if (element instanceof Index) {
            return ((Index) element).getSizeAsString();
        }
        return "";
    }
}
