package t3.eldanex.gui.gridfs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Toolbar button that refreshes the tab's status text.
 */
class ToolbarSelectListener3 extends SelectionAdapter {
    final GridFsViewTab owner;
    ToolbarSelectListener3(GridFsViewTab owner) {
        this.owner = owner;
    }
    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.updateStatusText();
    }
}
