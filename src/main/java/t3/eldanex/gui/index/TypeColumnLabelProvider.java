/*
 * Provides the type column text: an Index row shows its type, and any other element shows an empty
 * string.
 */
package t3.eldanex.gui.index;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.eldanex.gui.index2.Index;

class TypeColumnLabelProvider extends ColumnLabelProvider {

    final IndexManagerTab owner;

    TypeColumnLabelProvider(IndexManagerTab owner) {
        this.owner = owner;
    }

    @Override
    public String getText(Object element) {
        if (element instanceof Index) {
            return ((Index) element).getType();
        }
        return "";
    }
}
