package t3.eldanex.gui.schema;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.widgets.Composite;

import t3.eldanex.gui.fieldtree.SchemaNode;

/**
 * Renaming a target field in place (the target tree's "Fields" column): array elements, named by
 * position, and _id keep their names.
 */
class TargetFieldNameEditingSupport extends EditingSupport {
    final ReschemaEditor editor;
    private final TextCellEditor cellEditor;

    TargetFieldNameEditingSupport(ReschemaEditor owner, ColumnViewer viewer) {
        super(viewer);
        this.editor = owner;
        this.cellEditor = new TextCellEditor((Composite) viewer.getControl());
    }

    @Override
    protected CellEditor getCellEditor(Object element) {
        return cellEditor;
    }

    @Override
    protected boolean canEdit(Object element) {
        if (!(element instanceof SchemaNode) || editor.readOnly) {
            return false;
        }
        SchemaNode node = (SchemaNode) element;
        return !node.getPath().equals("_id") && (node.getParent() == null || !node.getParent().isArray());
    }

    @Override
    protected Object getValue(Object element) {
        return ((SchemaNode) element).getName();
    }

    @Override
    protected void setValue(Object element, Object value) {
        String name = value == null ? "" : value.toString().trim();
        if (!name.isEmpty()) {
            editor.renameField((SchemaNode) element, name);
        }
    }
}
