package t3.eldanex.gui.sqlmapping;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Tool bar handler of the mapping editor: runs the unit's export.
 */
class RunExportListener extends SelectionAdapter {
    final TableEditor owner;

    RunExportListener(TableEditor owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The event is not used; the export runs on whatever the editor now holds.
        owner.startExport();
    }
}
