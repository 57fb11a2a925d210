package app.sharing;

import java.util.function.Consumer;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.EditingSupport;

/**
 * Makes a cell of an action column of the invitation table clickable: a click hands the row's
 * invitation to the action (accept or decline) and reads the invitations again. No editor opens.
 */
class InvitationActionEditingSupport extends EditingSupport {

    private final InvitationTable table;
    private final Consumer action;

    InvitationActionEditingSupport(InvitationTable table, ColumnViewer viewer, Consumer action) {
        super(viewer);
        this.table = table;
        this.action = action;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected boolean canEdit(Object element) {
        if (element instanceof InvitationRow row) {
            action.accept(row.getInvitation());
            table.refresh();
        }
        return false;
    }

    @Override
    protected CellEditor getCellEditor(Object element) {
        return null;
    }

    @Override
    protected Object getValue(Object element) {
        return null;
    }

    @Override
    protected void setValue(Object element, Object value) {
    }
}
