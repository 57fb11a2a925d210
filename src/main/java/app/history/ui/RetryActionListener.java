package app.history.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.history.ErrorReportingRunnable;

/**
 * Retries the restore, showing any error in the panel's shell.
 */
class RetryActionListener extends SelectionAdapter {
    final HistoryContextMenu owner;

    RetryActionListener(HistoryContextMenu owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        ErrorReportingRunnable.runOrShowError(() -> owner.panel.onRestore(), owner.panel.getShell());
    }
}
