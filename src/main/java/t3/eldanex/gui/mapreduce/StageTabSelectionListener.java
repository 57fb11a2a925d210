package t3.eldanex.gui.mapreduce;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.gui.FocusTarget;

/**
 * A stage tab was selected: the stages area has the focus and the toolbar follows the stage.
 */
class StageTabSelectionListener extends SelectionAdapter {
    final MapReduceTab owner;

    StageTabSelectionListener(MapReduceTab owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.focusArea = FocusTarget.STAGES;
        owner.updateToolbar(true);
    }
}
