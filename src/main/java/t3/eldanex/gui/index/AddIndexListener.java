package t3.eldanex.gui.index;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The Add index button: opens the editor for a new index.
 */
class AddIndexListener extends SelectionAdapter {

    final IndexManagerTab owner;

    AddIndexListener(IndexManagerTab owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.onAddIndex();
    }
}
