/*
 * Runs the page's onRestore on selection through ErrorReportingRunnable, so a failure is reported
 * against the page's shell instead of propagating.
 */
package app.history.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.history.ErrorReportingRunnable;

class RestoreListener extends SelectionAdapter {
    final CollectionHistoryTab page;

    RestoreListener(CollectionHistoryTab page) {
        this.page = page;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        ErrorReportingRunnable.runOrShowError(
                () -> page.onRestore(),
                page.getShell());
    }
}
