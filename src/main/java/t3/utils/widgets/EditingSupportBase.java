package t3.utils.widgets;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.widgets.Composite;

/**
 * Editing support that edits a column's value as text: subclasses give the value as a string and
 * take the typed string back. Every cell can be edited unless {@link #canEdit(Object)} says no.
 */
public abstract class EditingSupportBase extends EditingSupport {

    private CellEditor editor;

    protected EditingSupportBase(ColumnViewer viewer) {
        super(viewer);
    }

    @Override
    protected CellEditor getCellEditor(Object element) {
        // One editor is reused across cells. It is made again only when missing or when its
        // control has been disposed.
        if (editor == null || editor.getControl() == null || editor.getControl().isDisposed()) {
            // The viewer's control must be a Composite, which holds for tables and trees.
            editor = new TextCellEditor((Composite) getViewer().getControl());
        }
        return editor;
    }

    @Override
    protected boolean canEdit(Object element) {
        // Subclasses override this to lock cells.
        return true;
    }
}
