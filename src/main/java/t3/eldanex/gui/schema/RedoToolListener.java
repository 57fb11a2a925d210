package t3.eldanex.gui.schema;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * "Redo" (toolbar): calls the Reschema editor's redo.
 */
class RedoToolListener extends SelectionAdapter {
    final ReschemaEditor editor;

    RedoToolListener(ReschemaEditor owner) {
        this.editor = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Same action as the target menu's Redo.
        editor.redo();
    }
}
