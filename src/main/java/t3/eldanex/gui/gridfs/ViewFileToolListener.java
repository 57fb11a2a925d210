package t3.eldanex.gui.gridfs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Toolbar button that activates the owner's view and then views the file.
 */
class ViewFileToolListener extends SelectionAdapter {
    final GridFsViewTab owner;
    ViewFileToolListener(GridFsViewTab owner) {
        this.owner = owner;
    }
    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.activateView();
        owner.viewFile();
    }
}
