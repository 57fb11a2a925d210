/*
 * Opens the SQL tab's query history whenever the bound widget is selected.
 */
package app.eldanex.gui.sqltab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ShowHistoryListener extends SelectionAdapter {

    final SqlTab tab;

    ShowHistoryListener(SqlTab e) {
        tab = e;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        tab.showHistory();
    }
}
