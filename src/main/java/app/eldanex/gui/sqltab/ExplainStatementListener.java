/*
 * Asks the SQL tab to explain its statement whenever the bound widget is selected; the tab does
 * all the work.
 */
package app.eldanex.gui.sqltab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ExplainStatementListener extends SelectionAdapter {

    final SqlTab tab;

    ExplainStatementListener(SqlTab e) {
        tab = e;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        tab.explainStatement();
    }
}
