/*
 * Marks the owning map-reduce tab's focus area as the stages area whenever a control it is
 * attached to gains focus.
 */
package t3.eldanex.gui.mapreduce;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

import app.utils.gui.FocusTarget;

class TabFocusListener extends FocusAdapter {
    final ParametersTab tab;

    TabFocusListener(ParametersTab tab) {
        super();
        this.tab = tab;
    }

    @Override
    public void focusGained(FocusEvent e) {
        tab.owner.focusArea = FocusTarget.STAGES;
    }
}
