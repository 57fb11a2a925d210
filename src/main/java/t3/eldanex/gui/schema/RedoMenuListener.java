package t3.eldanex.gui.schema;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * "Redo" (target menu): calls the Reschema editor's redo.
 */
class RedoMenuListener extends SelectionAdapter {
    final ReschemaEditor editor;

    RedoMenuListener(ReschemaEditor owner) {
        this.editor = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Same action as the toolbar's Redo.
        editor.redo();
    }
}
