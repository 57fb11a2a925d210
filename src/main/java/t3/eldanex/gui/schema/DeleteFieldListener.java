package t3.eldanex.gui.schema;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * "Delete selected field" (toolbar) deletes the selected target fields: calls the Reschema editor's deleteSelectedFields.
 */
class DeleteFieldListener extends SelectionAdapter {
    final ReschemaEditor editor;

    DeleteFieldListener(ReschemaEditor owner) {
        this.editor = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        editor.deleteSelectedFields();
    }
}
