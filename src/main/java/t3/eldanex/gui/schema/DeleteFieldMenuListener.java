package t3.eldanex.gui.schema;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * "Delete selected field" (target menu) deletes the selected target fields: calls the Reschema editor's deleteSelectedFields.
 */
class DeleteFieldMenuListener extends SelectionAdapter {
    final ReschemaEditor editor;

    DeleteFieldMenuListener(ReschemaEditor owner) {
        this.editor = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Acts on the target tree's selection as the editor reads it, not on this event.
        editor.deleteSelectedFields();
    }
}
