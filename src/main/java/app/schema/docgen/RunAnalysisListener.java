/*
 * Button handler that starts a schema analysis after a feature check, optional confirmation and
 * input validation. It shows the progress panel, logs telemetry and hands the source, query, sort,
 * mode, limit and omit-elements option to the presenter. A per-listener flag tells the first run
 * apart from later re-runs.
 */
package app.schema.docgen;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.AppFeature;
import app.utils.AppInfo;
import app.utils.TextUtils;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.telemetry.TelemetryLogger;

class RunAnalysisListener extends SelectionAdapter {
    final SchemaAnalysisTab dialog;
    /**
     * Starts false and becomes true after the first run is launched, which changes both the
     * confirmation and where query and sort are read from.
     */
    private boolean rerunAnalysis;

    RunAnalysisListener(SchemaAnalysisTab dialog) {
        this.dialog = dialog;
        this.rerunAnalysis = false;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        if(!AppInfo.isEnabled(dialog.getShell(), AppFeature.SCHEMA_EXPLORER)) return;
        dialog.refresh();
        // Only re-runs ask for confirmation; the first click goes straight on.
        if(this.rerunAnalysis) {
            if(!MessageDialogs.confirm(dialog.getShell(), "Are you sure?", "Do you really want to re-run the analysis?")) return;
        }
        if(!dialog.resultsView.validateInput()) return;
        // The first run reads query and sort from resultsView, and later runs read the result
        // panel's text fields instead.
        String query = rerunAnalysis? dialog.resultsPanel.getQueryText().getText() : dialog.resultsView.getQuery();
        String sort = rerunAnalysis? dialog.resultsPanel.getSortText().getText() : dialog.resultsView.getSortOrder();

        // Only whether query and sort are non-empty is logged, not their text.
        TelemetryLogger.INSTANCE.logRanAnalysisInSchemaExplorer(dialog.resultsView.getMode().toString(),
              dialog.resultsView.getLimit(), dialog.resultsView.isOmitElements(),
              !TextUtils.isEmpty(query), !TextUtils.isEmpty(sort));
        dialog.showProgress();
        dialog.presenter.runAnalysis(dialog, dialog.getShell(),
              dialog.getOptionalSource().orElse(null), query, sort,
              dialog.resultsView.getMode(), dialog.resultsView.getLimit(), dialog.resultsView.isOmitElements());
        // Set after runAnalysis returns, so every following click counts as a re-run.
        rerunAnalysis = true;
    }
}
