package t3.eldanex.gui.gridfs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Selection handler that activates the owner's view and then removes files.
 */
class RemoveFilesToolListener extends SelectionAdapter {
    final GridFsViewTab owner;
    RemoveFilesToolListener(GridFsViewTab owner) {
        this.owner = owner;
    }
    @Override
    public void widgetSelected(SelectionEvent e) {
        // The view is activated before the removal runs.
        owner.activateView();
        owner.removeFiles();
    }
}
