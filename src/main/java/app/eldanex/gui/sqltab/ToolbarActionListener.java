package app.eldanex.gui.sqltab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Toolbar button that runs the host tab's statement.
 */
class ToolbarActionListener extends SelectionAdapter {

    final ToolbarHost host;

    ToolbarActionListener(ToolbarHost e) {
        host = e;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        host.tab.runStatement();
    }
}
