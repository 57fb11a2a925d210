package t3.eldanex.gui.gridfs;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

/**
 * Checks the skip field when it loses focus and opens help when it gains focus.
 */
class FocusSaveListener extends FocusAdapter {
    final GridFsViewTab owner;

    FocusSaveListener(GridFsViewTab owner) {
        this.owner = owner;
    }
    @Override
    public void focusLost(FocusEvent e) {
        // Checks the skip text against the last accepted value before the tab state is refreshed.
        t3.utils.widgets.NumberFields.validate(
                owner.skipText, owner.lastSkip);
        owner.stateChanged();
    }
    @Override
    public void focusGained(FocusEvent e) {
        owner.openHelp();
    }
}
