package t3.eldanex.gui.gridfs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Toolbar button that opens help and then views the file.
 */
class ToolbarSelectListener6 extends SelectionAdapter {
    final GridFsViewTab owner;
    ToolbarSelectListener6(GridFsViewTab owner) {
        this.owner = owner;
    }
    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.openHelp();
        owner.viewFile();
    }
}
