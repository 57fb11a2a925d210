package t3.eldanex.gui.gridfs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Selection handler that opens help and then removes files.
 */
class OpenSelectedListener extends SelectionAdapter {
    final GridFsViewTab owner;
    OpenSelectedListener(GridFsViewTab owner) {
        this.owner = owner;
    }
    @Override
    public void widgetSelected(SelectionEvent e) {
        // Help is opened before the removal runs.
        owner.openHelp();
        owner.removeFiles();
    }
}
