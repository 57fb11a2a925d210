package t3.eldanex.gui.index;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The Drop index button: drops the selected index after asking.
 */
class DropIndexAction extends SelectionAdapter {

    final IndexManagerTab owner;

    DropIndexAction(IndexManagerTab owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Asking and dropping are left to the owner; the button only starts them.
        owner.onDropIndex();
    }
}
