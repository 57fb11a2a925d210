package t3.eldanex.gui.gridfs;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

/**
 * Opens help whenever the watched control gains focus.
 */
class FocusOpenHelpListener extends FocusAdapter {
    final GridFsViewTab owner;
    FocusOpenHelpListener(GridFsViewTab owner) {
        this.owner = owner;
    }
    @Override
    public void focusGained(FocusEvent e) {
        owner.openHelp();
    }
}
