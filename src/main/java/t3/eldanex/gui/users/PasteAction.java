package t3.eldanex.gui.users;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The role tree's context menu item "Paste".
 */
class PasteAction extends SelectionAdapter {

    final ContextMenuListener listener;

    PasteAction(ContextMenuListener listener) {
        this.listener = listener;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        // Adds fresh copies of the clipboard to the edited role; the server sees them only after
        // Apply.
        listener.owner.paste();
    }
}
