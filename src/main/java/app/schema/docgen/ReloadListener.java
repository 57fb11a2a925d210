/*
 * Button handler that refreshes the tab and then reopens the analysis results through openResults.
 */
package app.schema.docgen;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ReloadListener extends SelectionAdapter {
    final SchemaAnalysisTab dialog;

    ReloadListener(SchemaAnalysisTab dialog) {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        dialog.refresh();
        dialog.openResults();
    }
}
