package app.compare.ui;

import org.eclipse.swt.widgets.Display;

import app.compare.DiffListener;
import app.comparison.CollectionConfig;
import app.comparison.ComparisonSettings;
import app.utils.connman.Connection2;

/**
 * Shows a running comparison's progress in its results tab: what is compared, the documents on
 * each side, the current step and how far it got (on the progress bar's fixed scale).
 */
class ProgressListener implements DiffListener {

    final CompareResultsTab owner;

    ProgressListener(CompareResultsTab owner) {
        this.owner = owner;
    }

    /** Runs the update on the UI thread unless the tab is gone. */
    private void update(Runnable action) {
        // Callbacks come from the comparison thread, and SWT widgets may only be touched on the UI
        // thread.
        Display display = Display.getDefault();
        display.asyncExec(() -> {
            // The tab may close before a queued update runs. Touching its disposed widgets would
            // throw.
            if (!owner.isDisposed()) {
                action.run();
            }
        });
    }

    @Override
    public void onStart() {
        update(() -> {
            CollectionConfig source = owner.comparisonConfig.getSourceConfig();
            CollectionConfig target = owner.comparisonConfig.getTargetConfig();
            owner.sourceServerLabel.setText(server(owner.sourceConnection));
            owner.sourceCollectionField.setText(source.getDatabaseName() + "." + source.getCollectionName());
            owner.sourceFilterLabel.setText(source.getFilterQuery());
            owner.targetServerLabel.setText(server(owner.targetConnection));
            owner.targetCollectionField.setText(target.getDatabaseName() + "." + target.getCollectionName());
            owner.targetFilterLabel.setText(target.getFilterQuery());
            owner.matchFieldsLabel.setText(owner.comparisonConfig.describeMatchFields());
            owner.compareFieldsLabel.setText(owner.comparisonConfig.describeComparisonFields());
            owner.statusLabel.setText("Starting comparison...");
            owner.layout(true, true);
        });
    }

    private static String server(Connection2 connection) {
        // A side with no connection shows a placeholder instead of failing.
        return connection == null ? "(not connected)"
                : connection.getConnectionInfo().getName() + " - " + connection.getConnectionInfo().toShortString();
    }

    @Override
    public void onRange(long source, long target) {
        update(() -> {
            owner.overviewLabelLeft.setText("Source documents: " + source);
            owner.overviewLabelRight.setText("Target documents: " + target);
        });
    }

    @Override
    public void onMessage(String message) {
        update(() -> owner.statusLabel.setText(message));
    }

    @Override
    public void onCounts(long done, long total) {
        // done is capped at total and a total of zero or less shows an empty bar. With a maximum
        // of 100 and 30 of 120 done, the bar shows 25. The product is taken in long before
        // dividing.
        update(() -> owner.progressBar.setSelection(
                total <= 0 ? 0 : (int) (owner.progressBar.getMaximum() * Math.min(done, total) / total)));
    }

    @Override
    public void onNode(ComparisonSettings settings, boolean aborted) {
        update(() -> {
            // The run is over: cancel is disabled and the bar is full even when the run was
            // aborted.
            owner.cancelButton.setEnabled(false);
            owner.progressBar.setSelection(owner.progressBar.getMaximum());
            owner.statusLabel.setText(aborted ? "Comparison cancelled" : "Comparison finished");
        });
    }
}
