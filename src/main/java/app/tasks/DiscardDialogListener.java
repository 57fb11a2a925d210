/*
 * Handles a selection on the discard choice of a ConfirmDialog by setting return code 0, recording
 * DiscardAndContinue as the chosen action, and closing the dialog.
 */
package app.tasks;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DiscardDialogListener extends SelectionAdapter {
    final ConfirmDialog dialog;

    DiscardDialogListener(ConfirmDialog d) {
        dialog = d;
    }

    @Override
    public void widgetSelected(SelectionEvent selectionEvent) {
        dialog.setReturnCode(0);
        dialog.selectedAction = ContinueAction.DiscardAndContinue;
        dialog.close();
    }
}
