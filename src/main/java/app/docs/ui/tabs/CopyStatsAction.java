package app.docs.ui.tabs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Copies the statistics of the node shown into the clipboard.
 */
class CopyStatsAction extends SelectionAdapter {
    final SchemaDetailPanel panel;

    CopyStatsAction(SchemaDetailPanel panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        panel.copyStatistics();
    }
}
