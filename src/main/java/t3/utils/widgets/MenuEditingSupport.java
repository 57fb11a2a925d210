package t3.utils.widgets;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.EditingSupport;

/**
 * Editing by popup menu: activating a cell's editor shows the menu that {@link #showMenu(Object)}
 * builds instead of an in-place editor; the menu's items change the value themselves.
 */
public abstract class MenuEditingSupport extends EditingSupport {

    protected MenuEditingSupport(ColumnViewer viewer) {
        super(viewer);
    }

    /** Shows the menu for the element. */
    protected abstract void showMenu(Object element);

    /** Opens the menu; no in-place editor follows. */
    @Override
    protected boolean canEdit(Object element) {
        // canEdit serves as the activation hook: the menu is shown here, and returning false keeps
        // any editor from opening.
        showMenu(element);
        return false;
    }

    @Override
    protected CellEditor getCellEditor(Object element) {
        // Never used, because canEdit always returns false.
        return null;
    }

    /** The menu edits the element itself, so there is no value to hand to an editor. */
    @Override
    protected Object getValue(Object element) {
        return null;
    }

    @Override
    protected void setValue(Object element, Object value) {
        // The value is ignored; this only refreshes the row.
        getViewer().update(element, null);
    }
}
