/*
 * Focus listener that refreshes the AnalysisPane's tab each time the watched widget gains focus.
 */
package app.schema.docgen;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

class ResultPageFocusAdapter extends FocusAdapter {
    final AnalysisPane pane;

    ResultPageFocusAdapter(AnalysisPane pane) {
        this.pane = pane;
    }

    public void focusGained(FocusEvent event) {
        pane.tab.refresh();
    }
}
