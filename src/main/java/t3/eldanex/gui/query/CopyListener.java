package t3.eldanex.gui.query;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Copies the query of the query toolbar to the clipboard.
 */
class CopyListener extends SelectionAdapter {
    final QueryToolbar owner;

    CopyListener(QueryToolbar owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        // Any selection copies; the event's details are not used.
        owner.copyQuery();
    }
}
