package t3.utils.widgets;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ComboBoxViewerCellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * Editing support of a column whose cell is set to one of a list of choices, picked from a
 * read-only drop-down (e.g. the editable column of a {@link TreeViewerPanel}): subclasses give the
 * choices of a row, read and store the row's choice and name each choice.
 *
 * @param <T> the type of the choices
 */
public abstract class TreeCellEditor<T> extends EditingSupport {

    protected TreeCellEditor(ColumnViewer viewer) {
        super(viewer);
    }

    /** The values the row's cell may take. */
    protected abstract T[] getChoices(Object element);

    /** The row's current value. */
    protected abstract T getSelectedChoice(Object element);

    /** Stores the value picked for the row. */
    protected abstract void applyChoice(Object element, T value);

    /** The text shown for a choice. */
    protected abstract String getChoiceLabel(T value);

    @Override
    protected CellEditor getCellEditor(Object element) {
        // A new read-only editor is made for each edit, so only the listed choices can be picked.
        ComboBoxViewerCellEditor editor = new ComboBoxViewerCellEditor((Composite) getViewer().getControl(), SWT.READ_ONLY);
        editor.setContentProvider(ArrayContentProvider.getInstance());
        editor.setLabelProvider(new LabelProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public String getText(Object value) {
                // The input is getChoices' array, so every value here is a T.
                return getChoiceLabel((T) value);
            }
        });
        // Choices are read again for each edit, so they follow the row's current state.
        editor.setInput(getChoices(element));
        return editor;
    }

    @Override
    protected boolean canEdit(Object element) {
        // No choices makes the cell not editable. getChoices runs here and again when the editor
        // is made, so it must return the same choices both times.
        return getChoices(element).length > 0;
    }

    @Override
    protected Object getValue(Object element) {
        // Used as the drop-down's initial selection.
        return getSelectedChoice(element);
    }

    /** Nothing picked (null) leaves the row as it is. */
    @SuppressWarnings("unchecked")
    @Override
    protected void setValue(Object element, Object value) {
        // A null means nothing was picked, so the row is left as it is.
        if (value != null) {
            applyChoice(element, (T) value);
            // Refreshes the row so the new choice shows.
            getViewer().update(element, null);
        }
    }
}
