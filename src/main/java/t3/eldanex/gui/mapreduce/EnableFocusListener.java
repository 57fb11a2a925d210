package t3.eldanex.gui.mapreduce;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

import app.utils.gui.FocusTarget;

/**
 * Records that keyboard focus is in the stages area when a stage's check box gains it.
 */
class EnableFocusListener extends FocusAdapter {

    final ParametersTab tab;

    EnableFocusListener(ParametersTab tab) {
        this.tab = tab;
    }

    @Override
    public void focusGained(FocusEvent e) {
        // Only the area is recorded here; unlike an edit in the stage's editor, gaining focus does
        // not refresh the tab's state.
        tab.owner.focusArea = FocusTarget.STAGES;
    }
}
