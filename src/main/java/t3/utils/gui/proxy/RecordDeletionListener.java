package t3.utils.gui.proxy;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Passes the state of the "record document deletion" option to the panel.
 */
class RecordDeletionListener extends SelectionAdapter {

    final CollectionHistoryPanel panel;

    RecordDeletionListener(CollectionHistoryPanel panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The panel receives the new state on every toggle.
        panel.onRecordDeletionChanged(panel.recordDeletionButton.getSelection());
    }
}
