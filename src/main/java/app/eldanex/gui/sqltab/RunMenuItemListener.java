package app.eldanex.gui.sqltab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Context menu item that runs the host tab's statement.
 */
class RunMenuItemListener extends SelectionAdapter {

    final StatementMenuListener host;

    RunMenuItemListener(StatementMenuListener e) {
        host = e;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        host.tab.runStatement();
    }
}
