package t3.eldanex.gui.mapreduce;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.gui.FocusTarget;
import t3.utils.actions.TabActions;

/**
 * "Save map-reduce file": saves the job to its file, asking for one when it has none.
 */
class SaveMenuListener extends SelectionAdapter {
    final MapReduceTab owner;

    SaveMenuListener(MapReduceTab owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.focusArea = FocusTarget.TOP_LEVEL_TAB;
        TabActions.save(owner);
    }
}
