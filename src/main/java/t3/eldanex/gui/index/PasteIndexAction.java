package t3.eldanex.gui.index;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The Paste button: creates the copied indexes on this tab's collection.
 */
class PasteIndexAction extends SelectionAdapter {

    final IndexManagerTab owner;

    PasteIndexAction(IndexManagerTab owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The tab does the pasting; this listener only forwards the click.
        owner.onPasteIndex();
    }
}
