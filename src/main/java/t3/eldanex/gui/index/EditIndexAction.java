package t3.eldanex.gui.index;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The Edit index button: opens the editor on the selected index.
 */
class EditIndexAction extends SelectionAdapter {

    final IndexManagerTab owner;

    EditIndexAction(IndexManagerTab owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The owner opens the editor on whichever index is selected at click time.
        owner.onEditIndex();
    }
}
