/*
 * Records the top-level tab as the focus area before notifying the tab, so onFocusChanged sees the
 * new value.
 */
package app.eldanex.gui.sqltab;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

import app.utils.gui.FocusTarget;

class TopLevelFocusListener extends FocusAdapter {

    final SqlTab tab;

    TopLevelFocusListener(SqlTab e) {
        tab = e;
    }

    @Override
    public void focusGained(FocusEvent e) {
        tab.focusArea =  FocusTarget.TOP_LEVEL_TAB;
        tab.onFocusChanged();
    }
}
