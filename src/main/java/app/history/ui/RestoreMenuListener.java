package app.history.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.history.ErrorReportingRunnable;

/**
 * Starts a restore from the context menu, showing any error in the panel's shell.
 */
class RestoreMenuListener extends SelectionAdapter {
    final HistoryContextMenu owner;

    RestoreMenuListener(HistoryContextMenu owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        ErrorReportingRunnable.runOrShowError(() -> owner.panel.onRestore(), owner.panel.getShell());
    }
}
