package t3.utils.gui.proxy;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Offers the amounts of the chosen age unit (days or months).
 */
class AgeUnitListener extends SelectionAdapter {

    final CollectionHistoryPanel panel;

    AgeUnitListener(CollectionHistoryPanel panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The amounts offered depend on the unit, so the list is rebuilt on every change.
        panel.updateAgeLimits();
    }
}
