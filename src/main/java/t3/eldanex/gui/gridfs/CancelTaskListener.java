package t3.eldanex.gui.gridfs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The status bar's cancel button: cancels the tab's running task.
 */
class CancelTaskListener extends SelectionAdapter {
    final GridFsViewTab owner;
    CancelTaskListener(GridFsViewTab owner) {
        this.owner = owner;
    }
    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.unregisterListener();
    }
}
