/*
 * On selection, calls refresh() on the tab held by the given AnalysisPane, reaching it through the
 * pane's tab field; the event is ignored.
 */
package app.schema.docgen;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RefreshSelectionListener extends SelectionAdapter {
    final AnalysisPane resultsView;

    RefreshSelectionListener(AnalysisPane resultsView) {
        this.resultsView = resultsView;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        this.resultsView.tab.refresh();
    }

}
