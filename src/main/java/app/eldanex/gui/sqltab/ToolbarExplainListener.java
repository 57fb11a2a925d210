package app.eldanex.gui.sqltab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Toolbar button that explains the host tab's statement.
 */
class ToolbarExplainListener extends SelectionAdapter {

    final ToolbarHost host;

    ToolbarExplainListener(ToolbarHost e) {
        host = e;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        host.tab.explainStatement();
    }
}
