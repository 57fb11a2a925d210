package t3.eldanex.gui.gridfs;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

/**
 * Activates the owner's view whenever the watched control gains focus.
 */
class FocusActivateListener extends FocusAdapter {
    final GridFsViewTab owner;
    FocusActivateListener(GridFsViewTab owner) {
        this.owner = owner;
    }
    @Override
    public void focusGained(FocusEvent e) {
        owner.activateView();
    }
}
