package t3.eldanex.gui.gridfs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Toolbar button that reloads the current page.
 */
class ToolbarSelectListener4 extends SelectionAdapter {
    final GridFsViewTab owner;
    ToolbarSelectListener4(GridFsViewTab owner) {
        this.owner = owner;
    }
    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.reloadPage();
    }
}
