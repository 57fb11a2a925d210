package t3.eldanex.gui.mapreduce;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.gui.FocusTarget;

/**
 * A result tab was selected: the results area has the focus and the export action follows the
 * selected results.
 */
class ResultTabSelectionListener extends SelectionAdapter {
    final MapReduceTab owner;

    ResultTabSelectionListener(MapReduceTab owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.focusArea = FocusTarget.RESULTS_TAB;
        owner.refreshState();
    }
}
