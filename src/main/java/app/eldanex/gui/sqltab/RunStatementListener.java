/*
 * Runs the SQL tab's statement whenever the bound widget is selected; running is left to the tab.
 */
package app.eldanex.gui.sqltab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RunStatementListener extends SelectionAdapter {

    final SqlTab tab;

    RunStatementListener(SqlTab e) {
        tab = e;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        tab.runStatement();
    }
}
