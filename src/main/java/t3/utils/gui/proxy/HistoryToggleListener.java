package t3.utils.gui.proxy;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Passes the state of the owner's history toggle to setHistoryEnabled each time it is selected.
 */
class HistoryToggleListener extends SelectionAdapter {

    final CollectionHistoryPanel owner;

    HistoryToggleListener(CollectionHistoryPanel owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.setHistoryEnabled(owner.enableHistoryButton.getSelection());
    }
}
