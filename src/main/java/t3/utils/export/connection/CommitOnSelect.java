package t3.utils.export.connection;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Event;

/**
 * Commits a value picked from the opened list of a {@link DropdownCellEditor}, as Enter would.
 */
class CommitOnSelect extends SelectionAdapter {

    final DropdownCellEditor editor;

    CommitOnSelect(DropdownCellEditor editor) {
        this.editor = editor;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The editor applies its value and deactivates on default selection.
        editor.getControl().notifyListeners(SWT.DefaultSelection, new Event());
    }
}
