package t3.eldanex.gui.gridfs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Toolbar button that opens the metadata editor for the tab.
 */
class ToolbarSelectListener extends SelectionAdapter {
    final GridFsViewTab owner;
    ToolbarSelectListener(GridFsViewTab owner) {
        this.owner = owner;
    }
    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.editMetadata();
    }
}
