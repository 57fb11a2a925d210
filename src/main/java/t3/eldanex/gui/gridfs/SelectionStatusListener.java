package t3.eldanex.gui.gridfs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Refreshes the tab's status text when the selection of the file table changes.
 */
class SelectionStatusListener extends SelectionAdapter {
    final GridFsViewTab owner;
    SelectionStatusListener(GridFsViewTab owner) {
        this.owner = owner;
    }
    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.updateStatusText();
    }
}
