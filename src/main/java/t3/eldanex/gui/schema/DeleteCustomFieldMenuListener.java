package t3.eldanex.gui.schema;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * "Delete custom field" (source menu) deletes the selected source fields: calls the Reschema editor's deleteSourceFields.
 */
class DeleteCustomFieldMenuListener extends SelectionAdapter {
    final ReschemaEditor editor;

    DeleteCustomFieldMenuListener(ReschemaEditor owner) {
        this.editor = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The toolbar's "Delete custom field" calls the same method, so both act alike.
        editor.deleteSourceFields();
    }
}
