package t3.eldanex.gui.schema;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * "Rename custom field" (toolbar) renames the selected source field: calls the Reschema editor's renameSourceField.
 */
class ShellTab extends SelectionAdapter {
    final ReschemaEditor editor;

    ShellTab(ReschemaEditor owner) {
        this.editor = owner;
    }

    /**
     * Any selection of the item triggers the rename; the event itself is not read.
     */
    @Override
    public void widgetSelected(SelectionEvent e) {
        editor.renameSourceField();
    }
}
