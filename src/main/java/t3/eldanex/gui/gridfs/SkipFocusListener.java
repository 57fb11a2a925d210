package t3.eldanex.gui.gridfs;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

/**
 * Checks the skip field when it loses focus and activates the owner's view when it gains focus.
 */
class SkipFocusListener extends FocusAdapter {
    final GridFsViewTab owner;

    SkipFocusListener(GridFsViewTab owner) {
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
        owner.activateView();
    }
}
