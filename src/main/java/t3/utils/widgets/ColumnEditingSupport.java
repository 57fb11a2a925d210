package t3.utils.widgets;

import org.eclipse.jface.viewers.ColumnViewer;

/**
 * Lets a cell be set to one of a list of options, picked from a drop-down: subclasses give the
 * options of a row, read and store the row's value and name each option.
 */
public abstract class ColumnEditingSupport extends TreeCellEditor<Object> {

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
    protected Object[] getChoices(Object element) {
        // Each TreeCellEditor hook forwards to the Object-typed method here. An empty options
        // array makes the cell uneditable through TreeCellEditor.canEdit.
        return getOptions(element);
    }

    @Override
    protected Object getSelectedChoice(Object element) {
        // The current value is used as the drop-down's selection when editing starts.
        return getCellValue(element);
    }

    @Override
    protected void applyChoice(Object element, Object value) {
        // Receives only non-null picks, because TreeCellEditor.setValue skips null.
        setCellValue(element, value);
    }

    @Override
    protected String getChoiceLabel(Object value) {
        return getValueText(value);
    }
}
