/*
 * Redraws the parent handler's table on every widget selection event.
 */
package t3.utils.docsview.tableview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SelectionRefreshListener extends SelectionAdapter {

    final TableEventHandler parent;

    SelectionRefreshListener( TableEventHandler parent ) {
        this.parent = parent;
    }

    @Override
    public void widgetSelected( SelectionEvent e ) {
        parent.table.refresh();
    }
}
