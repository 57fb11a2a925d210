package t3.eldanex.gui.schema;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * "Move selected field down" (toolbar): calls the Reschema editor's moveFieldDown.
 */
class MoveDownListener extends SelectionAdapter {
    final ReschemaEditor editor;

    MoveDownListener(ReschemaEditor owner) {
        this.editor = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        editor.moveFieldDown();
    }
}
