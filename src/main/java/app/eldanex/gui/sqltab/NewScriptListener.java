/*
 * Starts a new script in the owning SQL tab whenever the bound widget is selected.
 */
package app.eldanex.gui.sqltab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class NewScriptListener extends SelectionAdapter {

    final SqlTab tab;

    NewScriptListener(SqlTab e) {
        tab = e;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        tab.newScript();
    }
}
