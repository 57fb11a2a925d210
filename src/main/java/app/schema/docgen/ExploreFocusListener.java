/*
 * Focus handler that refreshes the analysis pane's tab whenever the attached widget gains focus.
 */
package app.schema.docgen;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

class ExploreFocusListener extends FocusAdapter {
    final AnalysisPane panel;

    ExploreFocusListener(AnalysisPane panel) {
        this.panel = panel;
    }

    @Override
    public void focusGained(FocusEvent event) {
        panel.tab.refresh();
    }
}
