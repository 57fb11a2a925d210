package app.eldanex.gui.sqltab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Context menu item that explains the host tab's statement.
 */
class ExplainMenuItemListener extends SelectionAdapter {

    final StatementMenuListener host;

    ExplainMenuItemListener(StatementMenuListener e) {
        host = e;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        host.tab.explainStatement();
    }
}
