/*
 * Marks the owning map-reduce tab's focus area as the stages area whenever the scope tab's editor
 * gains focus.
 */
package t3.eldanex.gui.mapreduce;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

import app.utils.gui.FocusTarget;

class ScopeFocusListener extends FocusAdapter {
    final ScopeTab tab;

    ScopeFocusListener(ScopeTab scopeTab) {
        super();
        tab = scopeTab;
    }

    @Override
    public void focusGained(FocusEvent e) {
        tab.owner.focusArea = FocusTarget.STAGES;
    }
}
