package t3.eldanex.gui.schema;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * "Rename selected field" (toolbar) edits the target field's name: calls the Reschema editor's renameSelectedField.
 */
class RenameFieldListener extends SelectionAdapter {
    final ReschemaEditor editor;

    RenameFieldListener(ReschemaEditor owner) {
        this.editor = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The event's details are not used; everything is left to renameSelectedField.
        editor.renameSelectedField();
    }
}
