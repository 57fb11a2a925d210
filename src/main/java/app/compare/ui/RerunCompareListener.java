/*
 * Handles the restore pane's rerun button: it disables the button first, then asks the owning tab
 * to run the comparison again.
 */
package app.compare.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RerunCompareListener extends SelectionAdapter {

    final CompareResultsTab owner;

    RerunCompareListener(CompareResultsTab owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.rerunButton.setEnabled(false);
        owner.rerunComparison();
    }
}
