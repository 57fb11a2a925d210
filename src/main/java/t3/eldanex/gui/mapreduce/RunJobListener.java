package t3.eldanex.gui.mapreduce;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.gui.FocusTarget;

/**
 * The run button: validates the job and runs it.
 */
class RunJobListener extends SelectionAdapter {
    final MapReduceTab owner;

    RunJobListener(MapReduceTab owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.focusArea = FocusTarget.TOP_LEVEL_TAB;
        owner.runJob();
    }
}
