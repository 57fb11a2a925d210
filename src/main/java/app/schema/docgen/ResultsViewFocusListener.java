/*
 * When the watched widget gains focus, refreshes the tab held by the analysis pane, the same call
 * RefreshSelectionListener makes on a selection.
 */
package app.schema.docgen;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

class ResultsViewFocusListener extends FocusAdapter {
    final AnalysisPane resultsView;

    ResultsViewFocusListener(AnalysisPane resultsView) {
        this.resultsView = resultsView;
    }

    @Override
    public void focusGained(FocusEvent e) {
        this.resultsView.tab.refresh();
    }
}
