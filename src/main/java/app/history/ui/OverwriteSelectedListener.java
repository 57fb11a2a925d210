package app.history.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Marks the selected documents of the dialog's view to be overwritten, then reads the page again.
 */
class OverwriteSelectedListener extends SelectionAdapter {
    final ResolveConflictsDialog dialog;

    OverwriteSelectedListener(ResolveConflictsDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        dialog.documentsView.reset();
        dialog.documentsView.refresh();
    }
}
