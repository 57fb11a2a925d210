package t3.eldanex.gui.mapreduce;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.gui.FocusTarget;
import t3.utils.actions.TabActions;

/**
 * "Save map-reduce file as...": saves the job to a file that the user chooses.
 */
class SaveAsMenuListener extends SelectionAdapter {
    final MapReduceTab owner;

    SaveAsMenuListener(MapReduceTab owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Saving acts on the whole tab, so focus moves off the stages area before the user picks a
        // file.
        owner.focusArea = FocusTarget.TOP_LEVEL_TAB;
        TabActions.saveAs(owner);
    }
}
