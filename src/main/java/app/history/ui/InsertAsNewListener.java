/*
 * Tells the conflict dialog's documents view to insert the selected documents as new, then calls
 * the view's post-insert refresh.
 */
package app.history.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class InsertAsNewListener extends SelectionAdapter {

    final ResolveConflictsDialog dialog;

    InsertAsNewListener(ResolveConflictsDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        dialog.documentsView.insertSelectedAsNew();
        dialog.documentsView.refreshAfterInsert();
    }
}
