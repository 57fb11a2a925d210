/*
 * Tells the conflict dialog's documents view to skip the selected documents, then calls the view's
 * post-skip refresh; it keeps no state beyond the dialog.
 */
package app.history.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SkipSelectedListener extends SelectionAdapter {

    final ResolveConflictsDialog dialog;

    SkipSelectedListener(ResolveConflictsDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        dialog.documentsView.skipSelected();
        dialog.documentsView.refreshAfterSkip();
    }
}
