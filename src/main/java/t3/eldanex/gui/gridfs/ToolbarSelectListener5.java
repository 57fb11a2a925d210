package t3.eldanex.gui.gridfs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Toolbar button that unregisters the tab's listener.
 */
class ToolbarSelectListener5 extends SelectionAdapter {
    final GridFsViewTab owner;
    ToolbarSelectListener5(GridFsViewTab owner) {
        this.owner = owner;
    }
    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.unregisterListener();
    }
}
