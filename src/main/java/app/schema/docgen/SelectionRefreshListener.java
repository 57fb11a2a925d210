/*
 * Selection handler that refreshes the pane's tab and then updates the pane's controls, in that
 * order.
 */
package app.schema.docgen;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SelectionRefreshListener extends SelectionAdapter {
    final AnalysisPane panel;

    SelectionRefreshListener(AnalysisPane panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        panel.tab.refresh();
        panel.updateControls();
    }
}
