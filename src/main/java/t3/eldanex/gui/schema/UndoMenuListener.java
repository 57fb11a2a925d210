package t3.eldanex.gui.schema;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * "Undo" (target menu): calls the Reschema editor's undo.
 */
class UndoMenuListener extends SelectionAdapter {
    final ReschemaEditor editor;

    UndoMenuListener(ReschemaEditor owner) {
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
