package t3.utils.gui.proxy;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Enables the size amount and unit only while the size limit is checked.
 */
class SizeLimitListener extends SelectionAdapter {

    final CollectionHistoryPanel panel;

    SizeLimitListener(CollectionHistoryPanel panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        boolean limit = panel.sizeLimitButton.getSelection();
        panel.sizeValueSpinner.setEnabled(limit);
        // Both controls always take the checkbox state.
        panel.sizeUnitCombo.setEnabled(limit);
    }
}
