package app.history.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Resets the dialog's document view, then refreshes it.
 */
class RefreshListener extends SelectionAdapter {
    final ResolveConflictsDialog dialog;

    RefreshListener(ResolveConflictsDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        dialog.documentsView.reset();
        dialog.documentsView.refresh();
    }
}
