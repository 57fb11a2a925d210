package t3.eldanex.gui.gridfs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Context menu item that starts adding files to the tab.
 */
class AddFilesListener extends SelectionAdapter {
    final GridFsViewTab owner;
    AddFilesListener(GridFsViewTab owner) {
        this.owner = owner;
    }
    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.addFiles();
    }
}
