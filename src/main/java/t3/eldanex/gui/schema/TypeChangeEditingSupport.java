package t3.eldanex.gui.schema;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import app.utils.document.FieldType;
import t3.eldanex.gui.fieldtree.FieldNode;

/**
 * Choosing a target field's new type in place (the target tree's "Type Change" column): "No
 * change" or one of the value types; fields without a source or made by an unwind can't change.
 */
class TypeChangeEditingSupport extends EditingSupport {
    static final FieldType[] TYPES = {FieldType.UNKNOWN, FieldType.STRING, FieldType.NUMBER, FieldType.NUMBER_INT,
        FieldType.NUMBER_LONG, FieldType.NUMBER_DECIMAL, FieldType.BOOLEAN, FieldType.DATE, FieldType.OBJECT_ID,
        FieldType.OBJECT, FieldType.ARRAY, FieldType.NULL};

    final ReschemaEditor editor;
    private final ComboBoxCellEditor cellEditor;

    TypeChangeEditingSupport(ReschemaEditor owner, ColumnViewer viewer) {
        super(viewer);
        this.editor = owner;
        List<String> labels = new ArrayList<>();
        for (FieldType type : TYPES) {
            labels.add(type == FieldType.UNKNOWN ? "No change" : type.getDescription());
        }
        this.cellEditor = new ComboBoxCellEditor((Composite) viewer.getControl(), labels.toArray(new String[0]), SWT.READ_ONLY);
    }

    @Override
    protected CellEditor getCellEditor(Object element) {
        return cellEditor;
    }

    @Override
    protected boolean canEdit(Object element) {
        return !editor.readOnly && element instanceof FieldNode && !((FieldNode) element).isLocked()
            && !((FieldNode) element).getSourcePath().isEmpty();
    }

    @Override
    protected Object getValue(Object element) {
        FieldType type = ((FieldNode) element).getTargetType();
        for (int i = 0; i < TYPES.length; i++) {
            if (TYPES[i] == type) {
                return i;
            }
        }
        return 0;
    }

    @Override
    protected void setValue(Object element, Object value) {
        int index = (Integer) value;
        if (index < 0 || index >= TYPES.length) {
            return;
        }
        FieldNode field = (FieldNode) element;
        if (field.getTargetType() != TYPES[index]) {
            field.setType(TYPES[index]);
            editor.refreshTarget(field.getCollectionInfo(), true);
        }
    }
}
