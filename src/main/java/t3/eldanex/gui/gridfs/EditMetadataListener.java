package t3.eldanex.gui.gridfs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Context menu item that opens the metadata editor for the tab.
 */
class EditMetadataListener extends SelectionAdapter {
    final GridFsViewTab owner;
    EditMetadataListener(GridFsViewTab owner) {
        this.owner = owner;
    }
    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.editMetadata();
    }
}
