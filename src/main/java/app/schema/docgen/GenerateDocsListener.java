/*
 * Button handler that, once the schema-explorer feature check passes, refreshes the tab and opens
 * the schema documentation dialog. If the analysis holds zero nodes, it shows an error instead,
 * because there are no processed documents to document.
 */
package app.schema.docgen;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.AppFeature;
import app.utils.AppInfo;
import t3.utils.gui.dialogs.MessageDialogs;

class GenerateDocsListener extends SelectionAdapter {
    final SchemaAnalysisTab dialog;

    GenerateDocsListener(SchemaAnalysisTab dialog) {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        if(!AppInfo.isEnabled(dialog.getShell(), AppFeature.SCHEMA_EXPLORER)) return;
        dialog.refresh();
        // Zero nodes means the analyzer processed no documents, so no dialog is opened.
        if(dialog.resultsPanel.analysis.getNodeCount() == 0)
            MessageDialogs.showError(dialog.getShell(), "Cannot Generate Documentation",
                  "0 documents processed by schema analyzer. Cannot generate documentation.");
        else
            dialog.resultsPanel.openSchemaDialog();
    }
}
