package t3.utils.export.connection2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Hands a click on the "unset" link to the panel's {@link TableSelectionListener}, which calls
 * showPrompt on the panel when the table is unset.
 */
class UnsetTableLinkAdapter extends SelectionAdapter {
    final TableSelectionPanel panel;
    final TableSelectionListener listener;

    UnsetTableLinkAdapter(final TableSelectionPanel panel, final TableSelectionListener listener) {
        this.panel = panel;
        this.listener = listener;
    }

    @Override
    public void widgetSelected(final SelectionEvent event) {
        listener.onUnsetTable();
    }
}
