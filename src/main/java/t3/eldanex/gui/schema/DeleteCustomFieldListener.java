package t3.eldanex.gui.schema;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * "Delete custom field" (toolbar) deletes the selected source fields: calls the Reschema editor's deleteSourceFields.
 */
class DeleteCustomFieldListener extends SelectionAdapter {
    final ReschemaEditor editor;

    DeleteCustomFieldListener(ReschemaEditor owner) {
        this.editor = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The source menu's item calls the same method, so toolbar and menu act alike.
        editor.deleteSourceFields();
    }
}
