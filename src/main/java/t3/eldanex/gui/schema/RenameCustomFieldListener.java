package t3.eldanex.gui.schema;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * "Rename custom field" (toolbar) renames the selected source field: calls the Reschema editor's renameSourceField.
 */
class RenameCustomFieldListener extends SelectionAdapter {
    final ReschemaEditor editor;

    RenameCustomFieldListener(ReschemaEditor owner) {
        this.editor = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        editor.renameSourceField();
    }
}
