/*
 * Focus handler that calls refresh on the owning analysis tab whenever a widget it is registered
 * on gains focus.
 */
package app.schema.docgen;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

class AnalysisFocusListener extends FocusAdapter {
    final SchemaAnalysisTab dialog;

    AnalysisFocusListener(SchemaAnalysisTab dialog) {
        this.dialog = dialog;
    }

    @Override
    public void focusGained(FocusEvent event) {
        dialog.refresh();
    }
}
