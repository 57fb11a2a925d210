package t3.eldanex.gui.gridfs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Toolbar button that starts adding files to the tab.
 */
class ToolbarSelectListener2 extends SelectionAdapter {
    final GridFsViewTab owner;
    ToolbarSelectListener2(GridFsViewTab owner) {
        this.owner = owner;
    }
    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.addFiles();
    }
}
