package t3.eldanex.gui.gridfs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Selection handler that activates the owner's view and then runs the query with -1.
 */
class LastPageListener extends SelectionAdapter {
    final GridFsViewTab owner;
    LastPageListener(GridFsViewTab owner) {
        this.owner = owner;
    }
    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.activateView();
        owner.runQuery(-1);
    }
}
