/*
 * When the watched widget gains focus, calls notifyChanged() on the presenter reached through the
 * result page's tab; the event is ignored.
 */
package app.schema.docgen;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

class ResultsFocusListener extends FocusAdapter {
    final ResultPage resultsPanel;

    ResultsFocusListener(ResultPage resultsPanel) {
        this.resultsPanel = resultsPanel;
    }

    @Override
    public void focusGained(FocusEvent e) {
        this.resultsPanel.tab.presenter.notifyChanged();
    }
}
