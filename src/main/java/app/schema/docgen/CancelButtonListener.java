/*
 * Cancel-button handler that refreshes the tab, shows a cancelling note in the progress messages,
 * then asks the presenter to cancel the running task.
 */
package app.schema.docgen;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CancelButtonListener extends SelectionAdapter {
    final AnalysisProgressPanel panel;

    CancelButtonListener(AnalysisProgressPanel panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        panel.dialog.refresh();
        // The note is appended before the cancel request, so it is shown even while cancellation
        // is still under way.
        panel.appendMessage("\nCancelling ...");
        panel.dialog.presenter.cancelTask(panel.dialog);
    }
}
