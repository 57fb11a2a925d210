/*
 * Focus handler that refreshes the result page's tab whenever the attached widget gains focus.
 */
package app.schema.docgen;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

class FieldFocusListener extends FocusAdapter {
    final ResultPage view;

    FieldFocusListener(ResultPage view) {
        this.view = view;
    }

    @Override
    public void focusGained(FocusEvent event) {
        view.tab.refresh();
    }
}
