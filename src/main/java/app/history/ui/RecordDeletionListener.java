/*
 * Keeps EnableHistoryDialog in step with its record-deletion checkbox. On each click it refreshes
 * the Enable button and stores the box's new state in recordDeletion.
 */
package app.history.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

class RecordDeletionListener extends SelectionAdapter {
    final Button remove;
    final Button update;
    final EnableHistoryDialog dialog;

    RecordDeletionListener(EnableHistoryDialog dialog, Button remove, Button update) {
        this.dialog = dialog;
        this.remove = remove;
        this.update = update;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Both buttons are passed because the Enable state depends on the pair.
        dialog.updateEnableState(remove, update);
        dialog.recordDeletion = this.remove.getSelection();
    }
}
