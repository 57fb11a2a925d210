package t3.eldanex.gui.schema;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * "Move selected field up" (target menu): calls the Reschema editor's moveFieldUp.
 */
class MoveUpMenuListener extends SelectionAdapter {
    final ReschemaEditor editor;

    MoveUpMenuListener(ReschemaEditor owner) {
        this.editor = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The event's details are not used; the editor does the move.
        editor.moveFieldUp();
    }
}
