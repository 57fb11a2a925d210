/*
 * Forwards each selection event to reloadPage on the tab given at construction; the event itself
 * is not used.
 */
package t3.eldanex.gui.gridfs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Context menu item that reloads the current page.
 */
class ReloadPageListener extends SelectionAdapter {
    final GridFsViewTab owner;
    ReloadPageListener(GridFsViewTab owner) {
        this.owner = owner;
    }
    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.reloadPage();
    }
}
