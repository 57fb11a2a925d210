/*
 * A label provider for the column-name column: a field node with children shows a blank cell, a
 * leaf shows its mapping's column name, and any other element shows a blank cell.
 */
package t3.utils.export.fieldtree;

import org.eclipse.jface.viewers.ColumnLabelProvider;

class FieldNameLabelProvider extends ColumnLabelProvider {
    final ColumnMappingPanel owner;

    FieldNameLabelProvider(ColumnMappingPanel owner) {
        this.owner = owner;
    }

    @Override
    public String getText(Object element) {
        if (element instanceof FieldNode) {
            FieldNode child = (FieldNode) element;
            if (child.hasChildren())
                return "";
            else
                return child.getColumnName();
        }
        else
            return "";
    }

}
