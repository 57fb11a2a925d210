package t3.eldanex.gui.gridfs;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

/**
 * Checks the limit field when it loses focus and activates the owner's view when it gains focus.
 */
class LimitFocusListener extends FocusAdapter {
    final GridFsViewTab owner;
    LimitFocusListener(GridFsViewTab owner) {
        this.owner = owner;
    }
    @Override
    public void focusLost(FocusEvent e) {
        // Same as the skip check, but the value is capped at 1000.
        t3.utils.widgets.NumberFields.validateWithLimit(
                owner.limitText, owner.lastLimit, 1000);
        owner.stateChanged();
    }
    @Override
    public void focusGained(FocusEvent e) {
        owner.activateView();
    }
}
