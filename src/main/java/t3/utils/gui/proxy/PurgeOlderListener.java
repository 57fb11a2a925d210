package t3.utils.gui.proxy;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Enables the age amount and unit only while purging old items is checked.
 */
class PurgeOlderListener extends SelectionAdapter {

    final CollectionHistoryPanel panel;

    PurgeOlderListener(CollectionHistoryPanel panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        boolean purge = panel.purgeOlderButton.getSelection();
        panel.ageValueCombo.setEnabled(purge);
        // Both controls always take the checkbox state.
        panel.ageUnitCombo.setEnabled(purge);
    }
}
