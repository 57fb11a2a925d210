package t3.eldanex.gui.gridfs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Selection handler that opens help and then runs the query with -1.
 */
class SelectTopListener extends SelectionAdapter {
    final GridFsViewTab owner;
    SelectTopListener(GridFsViewTab owner) {
        this.owner = owner;
    }
    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.openHelp();
        owner.runQuery(-1);
    }
}
