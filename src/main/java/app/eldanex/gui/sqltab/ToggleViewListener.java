/*
 * Switches the SQL tab's view whenever the bound widget is selected.
 */
package app.eldanex.gui.sqltab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ToggleViewListener extends SelectionAdapter {

    final SqlTab tab;

    ToggleViewListener(SqlTab e) {
        tab = e;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        tab.toggleView();
    }
}
