package t3.utils.gui.proxy;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Calls the owner's updateSizeLimits on every selection; the event itself is not used.
 */
class SizeUnitListener extends SelectionAdapter {

    final CollectionHistoryPanel owner;

    SizeUnitListener(CollectionHistoryPanel owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.updateSizeLimits();
    }
}
