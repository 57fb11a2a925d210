/*
 * On focus, applies the window's read-only view to the tab's shell and records the results tab as
 * the focus area.
 */
package app.eldanex.gui.sqltab;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

import app.utils.gui.FocusTarget;

class TabFocusListener extends FocusAdapter {

    final SqlTab tab;

    TabFocusListener(SqlTab e) {
        tab = e;
    }

    @Override
    public void focusGained(FocusEvent e) {
        tab.appWindow.applyReadOnlyView(tab.getShell());
        tab.focusArea =  FocusTarget.RESULTS_TAB;
    }
}
