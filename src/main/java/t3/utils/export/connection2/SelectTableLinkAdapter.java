package t3.utils.export.connection2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Hands a click on the "select a table" link to the panel's {@link TableSelectionListener}; the
 * panel shows the table once setTable is called on it.
 */
class SelectTableLinkAdapter extends SelectionAdapter {
    final TableSelectionPanel panel;
    final TableSelectionListener listener;

    SelectTableLinkAdapter(final TableSelectionPanel panel, final TableSelectionListener listener) {
        this.panel = panel;
        this.listener = listener;
    }

    @Override
    public void widgetSelected(final SelectionEvent event) {
        listener.onSelectTable();
    }
}
