package t3.eldanex.gui.mapreduce;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

import app.utils.gui.FocusTarget;

/**
 * An edit in a stage's editor: the stages area has the focus, and the tab's menus follow.
 */
class ParametersChangeListener implements ModifyListener {
    final ParametersTab tab;

    ParametersChangeListener(ParametersTab tab) {
        this.tab = tab;
    }

    @Override
    public void modifyText(ModifyEvent e) {
        // The refresh runs only on the first edit after focus was elsewhere, not on every
        // keystroke.
        if (tab.owner.focusArea != FocusTarget.STAGES) {
            tab.owner.focusArea = FocusTarget.STAGES;
            tab.owner.refreshState();
        }
    }
}
