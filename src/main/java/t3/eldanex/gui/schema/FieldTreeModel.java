package t3.eldanex.gui.schema;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * "Move selected field down" (toolbar): calls the Reschema editor's moveFieldDown.
 */
class FieldTreeModel extends SelectionAdapter {
    final ReschemaEditor editor;

    FieldTreeModel(ReschemaEditor owner) {
        this.editor = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Keeps no state; what moves and whether it can is left to the editor.
        editor.moveFieldDown();
    }
}
