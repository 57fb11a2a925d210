/*
 * Asks the SQL tab to refresh its toolbar icons whenever the bound widget is selected.
 */
package app.eldanex.gui.sqltab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RefreshToolbarIconsListener extends SelectionAdapter {

    final SqlTab tab;

    RefreshToolbarIconsListener(SqlTab e) {
        tab = e;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        tab.refreshToolbarIcons();
    }
}
