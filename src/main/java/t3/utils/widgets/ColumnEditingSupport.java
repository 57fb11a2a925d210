package t3.utils.widgets;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ComboBoxViewerCellEditor;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * Lets a cell be set to one of a list of options, picked from a drop-down: subclasses give the
 * options of a row, read and store the row's value and name each option.
 */
public abstract class ColumnEditingSupport extends TreeCellEditor {

    protected ColumnEditingSupport(ColumnViewer viewer) {
        super(viewer);
    }

    /** The values the row's cell may take. */
    protected abstract Object[] getOptions(Object element);

    protected abstract Object getCellValue(Object element);

    protected abstract void setCellValue(Object element, Object value);

    /** The text shown for an option. */
    protected abstract String getValueText(Object value);

    @Override
    protected CellEditor getCellEditor(Object element) {
        ComboBoxViewerCellEditor editor = new ComboBoxViewerCellEditor((Composite) getViewer().getControl(), SWT.READ_ONLY);
        editor.setContentProvider(ArrayContentProvider.getInstance());
        editor.setLabelProvider(new LabelProvider() {
            @Override
            public String getText(Object value) {
                return getValueText(value);
            }
        });
        editor.setInput(getOptions(element));
        return editor;
    }

    @Override
    protected boolean canEdit(Object element) {
        return getOptions(element).length > 0;
    }

    @Override
    protected Object getValue(Object element) {
        return getCellValue(element);
    }

    @Override
    protected void setValue(Object element, Object value) {
        if (value != null) {
            setCellValue(element, value);
            getViewer().update(element, null);
        }
    }
}
