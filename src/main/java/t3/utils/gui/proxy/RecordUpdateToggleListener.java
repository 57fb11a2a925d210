package t3.utils.gui.proxy;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Passes the state of the owner's record-update toggle to onRecordUpdateChanged each time it is
 * selected.
 */
class RecordUpdateToggleListener extends SelectionAdapter {

    final CollectionHistoryPanel owner;

    RecordUpdateToggleListener(CollectionHistoryPanel owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.onRecordUpdateChanged(owner.recordUpdateButton.getSelection());
    }
}
