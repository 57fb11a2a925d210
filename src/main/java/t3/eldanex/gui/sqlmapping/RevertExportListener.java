package t3.eldanex.gui.sqlmapping;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Tool bar handler of the mapping editor: reverts the last export.
 */
class RevertExportListener extends SelectionAdapter {
    final TableEditor owner;

    RevertExportListener(TableEditor owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.revertExport();
    }
}
