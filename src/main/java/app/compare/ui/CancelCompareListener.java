/*
 * Handles the Cancel button on the comparison progress pane: it disables the button, shows a
 * cancelling status, then asks the tab's current comparison engine to stop.
 */
package app.compare.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CancelCompareListener extends SelectionAdapter {

    final CompareResultsTab owner;

    CancelCompareListener(CompareResultsTab owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        super.widgetSelected(e);
        owner.cancelButton.setEnabled(false);
        owner.statusLabel.setText("Cancelling...");
        owner.comparisonTask.cancel();
    }

}
