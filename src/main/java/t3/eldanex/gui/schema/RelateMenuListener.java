package t3.eldanex.gui.schema;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * "Relate" (target menu) relates the selected target collection with another: calls the Reschema editor's relateCollections.
 */
class RelateMenuListener extends SelectionAdapter {
    final ReschemaEditor editor;

    RelateMenuListener(ReschemaEditor owner) {
        this.editor = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Same action as the toolbar's Relate; the editor checks the selection.
        editor.relateCollections();
    }
}
