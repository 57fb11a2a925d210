package t3.eldanex.gui.schema;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.eldanex.gui.fieldtree.SchemaTreeNode;

/**
 * The target tree's "Source Field" column: the source field each target field is filled from.
 */
class SourceFieldLabelProvider extends ColumnLabelProvider {
    final ReschemaEditor editor;

    SourceFieldLabelProvider(ReschemaEditor owner) {
        this.editor = owner;
    }

    @Override
    public String getText(Object element) {
        return ((SchemaTreeNode) element).getSourceField();
    }
}
