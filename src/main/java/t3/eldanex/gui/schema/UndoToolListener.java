package t3.eldanex.gui.schema;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * "Undo" (toolbar): calls the Reschema editor's undo.
 */
class UndoToolListener extends SelectionAdapter {
    final ReschemaEditor editor;

    UndoToolListener(ReschemaEditor owner) {
        this.editor = owner;
    }

    /**
     * Any selection of the item triggers undo; the event itself is not read.
     */
    @Override
    public void widgetSelected(SelectionEvent e) {
        editor.undo();
    }
}
