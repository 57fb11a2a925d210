package t3.eldanex.gui.schema;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * "Move selected field up" (toolbar): calls the Reschema editor's moveFieldUp.
 */
class MoveUpListener extends SelectionAdapter {
    final ReschemaEditor editor;

    MoveUpListener(ReschemaEditor owner) {
        this.editor = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        editor.moveFieldUp();
    }
}
