package t3.eldanex.gui.schema;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.widgets.Composite;

import t3.eldanex.gui.fieldtree.FieldNode;

/**
 * Typing a target field's source path in place (the target tree's "Source Field" column); only a
 * path the scanned source holds is taken.
 */
class SourceFieldEditingSupport extends EditingSupport {
    final ReschemaEditor editor;
    private final TextCellEditor cellEditor;

    SourceFieldEditingSupport(ReschemaEditor owner, ColumnViewer viewer) {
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
        return !editor.readOnly && element instanceof FieldNode && !((FieldNode) element).isLocked() && editor.source != null;
    }

    @Override
    protected Object getValue(Object element) {
        return ((FieldNode) element).getSourcePath();
    }

    @Override
    protected void setValue(Object element, Object value) {
        String path = value == null ? "" : value.toString().trim();
        FieldNode field = (FieldNode) element;
        if (!path.equals(field.getSourcePath()) && editor.source.findField(path) != null) {
            field.setSourcePath(path);
            editor.refreshTarget(field.getCollectionInfo(), true);
        }
    }
}
